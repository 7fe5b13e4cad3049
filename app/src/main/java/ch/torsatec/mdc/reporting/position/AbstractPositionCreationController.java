/*
 * Base class for controllers that step through creating a contract position from a fragment. It
 * holds the fragment, the loaded contract data and the scanned product codes, all fixed at
 * construction. It also holds an active flag that starts true and can be changed only through
 * subclasses. Subclasses supply nextStep and activity-result handling, and both return a Uri.
 */
package ch.torsatec.mdc.reporting.position;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;

import ch.torsatec.mdc.provider.tasks.LoadContractTask;

abstract class AbstractPositionCreationController {

    /**
     * Starts true, and only setActive changes it.
     */
    private boolean active = true;

    private final LoadContractTask.ContractData contract;

    private final Fragment fragment;

    private final String[] scannedProducts;


    protected AbstractPositionCreationController(Fragment fragment, LoadContractTask.ContractData contract, String[] scannedProducts) {
        this.contract = contract;
        this.fragment = fragment;
        this.scannedProducts = scannedProducts;
    }

    public boolean isActive() {
        return active;
    }

    protected void setActive(boolean active) {
        this.active = active;
    }

    public String[] getScannedProducts() {
        return this.scannedProducts;
    }

    public LoadContractTask.ContractData getContract() {
        return this.contract;
    }

    public Fragment getFragment() {
        return this.fragment;
    }

    public abstract Uri nextStep();

    public abstract Uri onActivityResult(int requestCode, int resultCode, Intent intent);

}
