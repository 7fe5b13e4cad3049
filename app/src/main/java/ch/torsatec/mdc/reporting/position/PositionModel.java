package ch.torsatec.mdc.reporting.position;

import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.provider.tasks.LoadPositionTask;

/**
 * Holds the contract whose positions are shown, the selected position and the business.
 */
public class PositionModel {

    private LoadContractTask.ContractData contract = null;
    private LoadPositionTask.PositionData selectedPosition = null;
    private LoadBusinessTask.BusinessData business = null;

    public LoadContractTask.ContractData getContract() {
        return contract;
    }

    public void setContract(LoadContractTask.ContractData contract) {
        this.contract = contract;
    }

    public LoadPositionTask.PositionData getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(LoadPositionTask.PositionData selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public LoadBusinessTask.BusinessData getBusiness() {
        return business;
    }

    public void setBusiness(LoadBusinessTask.BusinessData business) {
        this.business = business;
    }
}
