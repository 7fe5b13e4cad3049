/*
 * Shows the contract list as an expandable list fragment and hands all of its work to a
 * ContractListController. Each lifecycle callback is forwarded to the controller, which builds the
 * view and supplies the list adapter. On the way up (create, start) the superclass runs first. On
 * the way down (stop, destroy, save) the controller runs first. Three public action strings name
 * list events for use by other code.
 */
package ch.torsatec.mdc.reporting.contract;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.ExpandableListFragment;
import ch.torsatec.mdc.reporting.ListController;

public class ContractListFragment extends ExpandableListFragment {

    static final String TAG = ContractListFragment.class.getSimpleName();
    public static final String COLLAPSE_POSITIONS_ACTION = "ch.torsatec.mdc.collapsePositions";
    public static final String CONTRACT_CREATED_ACTION = "ch.torsatec.mdc.contractCreated";
    public static final String CONTRACT_SELECTED_ACTION = "ch.torsatec.mdc.contractSelected";


    /**
     * Created once in the constructor, so one controller receives every callback from onCreate to
     * onDestroy and survives view recreation.
     */
    private ListController listController;

    public ContractListFragment() {
        listController = new ContractListController();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AcoLog.d(TAG, "onCreateView");
        View result = listController.onCreateView(container);
        // The adapter is set again on each view creation, after the controller has built the view
        // it belongs to.
        setListAdapter(listController.getListAdapter());
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AcoLog.d(TAG, "onCreate");
        listController.onCreate(savedInstanceState, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        AcoLog.d(TAG, "onStart");
        listController.onStart();
    }

    @Override
    public void onStop() {
        AcoLog.d(TAG, "onStop");
        listController.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        AcoLog.d(TAG, "onDestroyView");
        listController.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        AcoLog.d(TAG, "onDestroy");
        listController.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes only to the controller, and the superclass method is not called.
        listController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AcoLog.d(TAG, "onSaveInstanceState");
        listController.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
}
