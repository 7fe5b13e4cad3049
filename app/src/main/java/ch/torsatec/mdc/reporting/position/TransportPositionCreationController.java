package ch.torsatec.mdc.reporting.position;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.listviews.ProductSelection;

import net.welvobex.model.interface1.cci.ReportType;

/**
 * Creates one transport position. A loading picks the product, then the repository it goes into
 * (PickLoadingRepositoryActivity); an unloading picks an open repository
 * (PickUnloadingRepositoryActivity), whose product and whole quantity are unloaded. The position
 * is inserted into the given contract URI, or the contract's own when none is given.
 */
class TransportPositionCreationController extends AbstractPositionCreationController {
    private static final String TAG = TransportPositionCreationController.class.getSimpleName();

    private static final int PICK_PRODUCT = 1300;
    private static final int PICK_REPOSITORY = 1301;

    private final Uri contractUri;
    private String productId;
    private String repositoryKey;
    private Double quantity;

    TransportPositionCreationController(Fragment fragment, LoadContractTask.ContractData contract, Uri contractUri, String[] scannedProducts) {
        super(fragment, contract, scannedProducts);
        this.contractUri = contractUri != null ? contractUri : contract.getContractUri();
    }

    private boolean isLoading() {
        return getContract().getContractType().getReportType() == ReportType.TRANSPORTATION_LOAD;
    }

    @Override
    public Uri nextStep() {
        if (!isActive()) return null;

        if (isLoading() && productId == null) {
            ProductSelection.pickProduct(getFragment(), PICK_PRODUCT, getContract().getContractType().getProductClassificationId(),
                    getContract().getContractType().getExtendedProductClassificationId(), null,
                    getFragment().getResources().getString(R.string.title_select_product), null, null, null, getScannedProducts(), false, false, false);
        } else if (repositoryKey == null) {
            if (isLoading()) {
                PickLoadingRepositoryActivity.pickRepository(getFragment(), PICK_REPOSITORY, productId);
            } else {
                PickUnloadingRepositoryActivity.pickRepository(getFragment(), PICK_REPOSITORY);
            }
        } else {
            ContentValues values = new ContentValues();
            values.put(Contracts.Position.PRODUCT_ID, productId);
            values.put(Contracts.Position.TRANSPORTATION_GROUP, repositoryKey);
            if (quantity != null) {
                values.put(Contracts.Position.QUANTITY, quantity);
            }
            setActive(false);
            Uri posUri = getFragment().getActivity().getContentResolver().insert(Contracts.Position.contentUri(contractUri), values);
            AcoLog.d(TAG, "transport position created " + posUri);
            return posUri;
        }
        return null;
    }

    @Override
    public Uri onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_PRODUCT && requestCode != PICK_REPOSITORY) {
            return null;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            setActive(false);
            return null;
        }
        if (requestCode == PICK_PRODUCT) {
            productId = data.getData().getLastPathSegment();
        } else {
            repositoryKey = data.getStringExtra(PickLoadingRepositoryActivity.REPOSITORY_ID_KEY);
            if (!isLoading()) {
                productId = data.getStringExtra(PickUnloadingRepositoryActivity.PRODUCT_ID_KEY);
                quantity = data.getDoubleExtra(PickUnloadingRepositoryActivity.QUANTITY_KEY, 0);
            }
        }
        return nextStep();
    }
}
