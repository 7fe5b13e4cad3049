/*
 * Shows the positions of the currently selected contract as an expandable list, where the expanded
 * entry holds a detail form for one position. A contract arrives by broadcast and is loaded by
 * LoadContractTask. applyContractData then stores it in the shared PositionModel, watches its URI
 * for changes and recreates the CursorLoader that feeds the list adapter. Expanding a group loads
 * that position with LoadPositionTask and watches the position URI; change notifications are
 * debounced through a Handler, which reloads the position and refreshes the detail form and
 * buttons. Barcode scans go to the detail form, may start a position-creation workflow after a
 * background lookup, or open a product list when no contract is loaded. The hosting fragment must
 * call onCreate before onCreateView and onStart, and onDestroy only after onCreate, because each
 * step uses fields or registrations made by the one before.
 */
package ch.torsatec.mdc.reporting.position;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.IScanCallback;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.ListWithExpandableDetailAdapter;
import ch.torsatec.mdc.common.widget.MdcAlertDialogBuilder;
import ch.torsatec.mdc.provider.config.NumberPrefixes;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.contracts.PositionHasChildException;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.provider.tasks.LoadPositionTask;
import ch.torsatec.mdc.reporting.ListController;
import ch.torsatec.mdc.reporting.MainActivity;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.ReportingMode;
import ch.torsatec.mdc.reporting.listviews.ProductList;
import ch.torsatec.mdc.reporting.memolist.ProductMemoRepository;
import ch.torsatec.mdc.reporting.scale.animals.AnimalWeightingActivity;
import ch.torsatec.mdc.reporting.scanner.ScannerHelper;
import ch.torsatec.mdc.reporting.scanner.cache.BarcodeCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.PositionCreation;
import net.welvobex.model.interface1.cci.ReportType;

/**
 * Serves three roles: loader callbacks for the position cursor, the ListController that exposes
 * the adapter, and the scan callback; all three read and write the same model and selection
 * fields.
 */
class PositionListController implements LoaderManager.LoaderCallbacks<Cursor>, ListController, IScanCallback {
    private static final String TAG = "PositionListController";
    /**
     * Every loader callback ignores loaders with any other id.
     */
    private static final int POSITION_LIST_LOADER = 1000;
    private static final String URI_KEY = "URI";
    /**
     * The case expression yields 1 for a null productSortkey and 0 otherwise, so positions without
     * a sort key go last; then come sort key, product name and finally _id as a tiebreaker.
     */
    private static final String SORT_ORDER = "case when productSortkey is null then 1 else 0 end, productSortkey COLLATE LOCALIZED ASC, "
            + "productName COLLATE LOCALIZED ASC, _id COLLATE LOCALIZED ASC";
    /**
     * Order must match the COL_ indices below, which the adapter uses to read the cursor.
     */
    private static final String[] PROJECTION = new String[]{
            "_id", "productName", "positionState"
    };
    private static final int COL_ID = 0;
    private static final int COL_PRODUCT_NAME = 1;
    private static final int COL_POSITION_STATE = 2;

    /**
     * Stored only when a position is selected; on restore a missing key reads as -1 and is turned
     * back into null.
     */
    private static final String KEY_SELECTED_POS = "expandedPos";
    /**
     * Bundle key under which subActivityContext is saved and restored with the instance state.
     */
    private static final String SUB_ACTIVIT_CONTEXT_KEY = "positionList.subActivityContext";
    private Activity context;
    private Fragment fragment;
    private ContentObserver contractObserver;
    private ContentObserver positionObserver;
    private PositionDetailController detail;
    private PositionListView view;
    private ListWithExpandableDetailAdapter listAdapter;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver broadcastReceiverContract;
    private PositionModel model;
    /**
     * Id of the expanded position, kept apart from the model's loaded position because it is set
     * before the load finishes and survives instance-state saving; null means nothing is selected.
     */
    private Long selectedPosId = null;
    /**
     * Set by the contractCreated broadcast and consumed in applyContractData once that same
     * contract has loaded, so the automatic workflow start happens only once.
     */
    protected Uri newContractUri = null;
    /**
     * True between onStart and onStop; while false, view updates are skipped and loaded contract
     * data is discarded.
     */
    private boolean isActive = false;
    Bundle subActivityContext;
    /**
     * Multi-step creation workflow still waiting for activity results; set to null once it yields
     * the new position URI.
     */
    private AbstractPositionCreationController newPositionWf;
    /**
     * Created lazily on the first call and then reused, so it stays tied to the anchor passed that
     * first time.
     */
    private PopupMenu positionActionsPopup;

    public PositionListController() {
        // The model exists from construction and is handed to the detail controller in onCreate,
        // so both controllers read the same contract and position.
        model = new PositionModel();
    }

    public void onCreate(Bundle savedInstanceState, Fragment f) {
        fragment = f;
        context = f.getActivity();

        // The detail controller shares this model, so a position stored by loadPositionData
        // becomes visible to the form on its next refresh.
        detail = new PositionDetailController(model, fragment, savedInstanceState);

        if (savedInstanceState != null) {
            // The -1 default covers a bundle saved with no selection; any negative id is treated
            // as no selection.
            setSelectedPositionId(savedInstanceState.getLong(KEY_SELECTED_POS, -1));
            if (getSelectedPositionId() < 0)
                setSelectedPositionId(null);
            subActivityContext = savedInstanceState.getBundle(SUB_ACTIVIT_CONTEXT_KEY);

        }
        // Watches the current contract URI; applyContractData registers it and each
        // loadContractData unregisters it first, so it is registered at most once.
        contractObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (model.getContract() != null) {
                    // Reloads when the notification has no URI, a URI with fewer than two path
                    // segments (treated as a broad change), or one inside the contract. Example:
                    // contract .../contract/5 and notified .../contract/5/position/9 share the
                    // prefix, so the contract reloads.
                    if (uri == null || uri.getPathSegments().size() < 2 || isParent(model.getContract().getContractUri(), uri)) {
                        loadContractData(model.getContract().getContractUri());
                    }
                }
            }

            // does parent contain child
            private boolean isParent(Uri parent, Uri child) {
                List<String> parentSegs = parent.getPathSegments();
                List<String> childSegs = child.getPathSegments();

                // At equal depth only the identical URI counts; e.g. parent a/5 and child a/6 give
                // false.
                if (parentSegs.size() == childSegs.size()) {
                    return parent.equals(child);
                }

                // A deeper child matches when every parent segment equals the child segment at the
                // same index; a shorter child never matches.
                if (parentSegs.size() < childSegs.size()) {
                    for (int i = 0; i < parentSegs.size(); i++) {
                        if (!parentSegs.get(i).equals(childSegs.get(i)))
                            return false;
                    }
                    return true;
                }
                return false;
            }
        };

        // The no-argument Handler binds to the looper of the thread running onCreate, so debounced
        // refreshes run on that thread rather than on the observer's thread.
        Handler refreshHandler = new RefreshHandler();
        AcoLog.d(TAG, "Refresh Handler created");

        // Watches the selected position; it is registered for each newly loaded position URI in
        // loadPositionData and removed before the next load.
        positionObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (model.getSelectedPosition() != null) {
                    if (uri == null || uri.getPathSegments().size() < 2 || isParent(model.getSelectedPosition().getPositionUri(), uri)) {
                        AcoLog.d(TAG, "queue refresh");
                        // Debounce: any pending refresh is removed and a new one scheduled 300 ms
                        // later, so a burst of notifications, such as several field updates, leads
                        // to one reload after the last one.
                        Message msg = Message.obtain(refreshHandler, 1);
                        synchronized (refreshHandler) {
                            refreshHandler.removeMessages(1);
                            refreshHandler.sendMessageDelayed(msg, 300);
                        }
                    }
                }
            }

            // does parent contain child
            private boolean isParent(Uri parent, Uri child) {
                List<String> parentSegs = parent.getPathSegments();
                List<String> childSegs = child.getPathSegments();

                if (parentSegs.size() == childSegs.size()) {
                    return parent.equals(child);
                }

                if (parentSegs.size() < childSegs.size()) {
                    for (int i = 0; i < parentSegs.size(); i++) {
                        if (!parentSegs.get(i).equals(childSegs.get(i)))
                            return false;
                    }
                    return true;
                }
                return false;
            }
        };

        // Listens for reporting-mode changes, which show or hide the list buttons.
        broadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                AcoLog.d(TAG, "intent received " + action);
                if ("ch.torsatec.reporting.reportingModeChanged".equals(action)) {
                    processReportingModeChanged(intent);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("ch.torsatec.reporting.reportingModeChanged");
        // From API 33 on, the receiver is registered as not exported, so only broadcasts from this
        // app reach it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, filter);
        }

        // Handles contract selection, contract creation and the request to collapse all positions.
        broadcastReceiverContract = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                AcoLog.d(TAG, action + " message received for " + intent.getData());
                switch (action) {
                    case "ch.torsatec.mdc.contractSelected":
                        processContractSelected(intent);
                        break;
                    case "ch.torsatec.mdc.contractCreated":
                        processContractCreated(intent);
                        break;
                    case "ch.torsatec.mdc.collapsePositions":
                        // The list is collapsed only while the view is active, but the selection
                        // is cleared in every case.
                        if (isActive) {
                            view.collapseGroups();
                        }
                        nothingSelected();
                        break;
                }
            }
        };

        IntentFilter contractFilter = new IntentFilter();
        contractFilter.addAction("ch.torsatec.mdc.contractSelected");
        contractFilter.addAction("ch.torsatec.mdc.contractCreated");
        contractFilter.addAction("ch.torsatec.mdc.collapsePositions");

        // Because the filter has a data type, only intents carrying this MIME type match; an
        // intent without a type is not delivered to this receiver.
        try {
            contractFilter.addDataType("vnd.android.cursor.item/vnd.torsatec.contract");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            AcoLog.e(TAG, "could not create filter", e);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(broadcastReceiverContract, contractFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(broadcastReceiverContract, contractFilter);
    }

    public View onCreateView(ViewGroup container) {
        AcoLog.d(TAG, "createView");
        // The inflated layout must be a PositionListView, which the rest of the controller calls
        // directly.
        view = (PositionListView) context.getLayoutInflater().inflate(R.layout.position_list, container, false);

        // Uses one layout for the expanded group and one for collapsed groups; each group's child
        // is the shared detail form.
        listAdapter = new ListWithExpandableDetailAdapter(context, R.layout.position_list_item_open, R.layout.position_list_item_closed) {
            @Override
            protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
                // Guards against a cursor moved outside its rows, which would make the column
                // reads throw.
                if (!cursor.isBeforeFirst() && !cursor.isAfterLast()) {
                    PositionListView.bindGroupView(view,
                            cursor.getString(COL_PRODUCT_NAME),
                            Contracts.Position.PositionState.values()[cursor.getInt(COL_POSITION_STATE)],
                            model.getContract() != null ? model.getContract().getContractType().getReportType() : ReportType.STANDARD
                    );
                } else {
                    AcoLog.w(TAG, "cursor out of range");
                }
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                // A form made or re-inited here missed the selected position's data if it came first.
                boolean shown = detail.getView() != null && ((PositionDetailView) detail.getView()).getPositionId() == getSelectedPositionId();
                // shown is taken before createView so it describes the form as it was; when the
                // form did not already show this position and the model has it loaded, refresh
                // fills it in.
                View form = detail.createView(getSelectedPositionId(), ((MainActivity) PositionListController.this.context).getKeyboard());
                if (!shown && model.getSelectedPosition() != null) {
                    detail.refresh();
                }
                return form;
            }
        };

        // Hands this controller to the view so its expand, collapse and button events come back to
        // the protected methods below.
        view.init(this);
        return view;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AcoLog.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);

        // The detail form gets each result first; the creation workflow then gets the same result
        // only while it is active.
        detail.onActivityResult(requestCode, resultCode, data);

        if (newPositionWf != null && newPositionWf.isActive()) {
            // The workflow returns a URI only after its last step; null means more steps are still
            // pending, so the workflow is kept.
            Uri newPositionUri = newPositionWf.onActivityResult(requestCode, resultCode, data);
            if (newPositionUri != null) {
                AcoLog.d(TAG, "WF finished " + newPositionUri);
                // The last path segment is the numeric position id, e.g. .../position/42 gives 42.
                setSelectedPositionId(Long.parseLong(newPositionUri.getLastPathSegment()));
                loadPositionData(newPositionUri);
                newPositionWf = null;
                ((MainActivity) context).getKeyboard().setFocusToFirst();
            }
        }
    }

    public void onStart() {
        // Business data is refreshed on each start; positionOptions later reads it through the
        // model.
        loadBusinessData();

        AcoLog.d(TAG, "start selected:" + getSelectedPositionId());
        // isActive must be true before loadContractData, or its completion callback would drop the
        // loaded contract.
        isActive = true;
        // Reloading the known contract picks up changes made while stopped; with no contract the
        // list is cleared.
        if (model != null && model.getContract() != null) {
            loadContractData(model.getContract().getContractUri());
        } else {
            view.clear();
        }
        detail.onStart();
    }

    public void onStop() {
        AcoLog.d(TAG, "stop");
        // In-flight loads that finish after this skip their view work, and contract results are
        // dropped until the next onStart reloads them.
        isActive = false;
        detail.onStop();
    }

    public void onDestroyView() {
        AcoLog.d(TAG, "destroyView");
        // The fragment lifecycle calls onStop before this, so isActive is already false when view
        // becomes null.
        view = null;
    }

    public void onDestroy() {
        AcoLog.d(TAG, "destroy");

        if (contractObserver != null) {
            context.getContentResolver().unregisterContentObserver(contractObserver);
        }
        if (positionObserver != null) {
            context.getContentResolver().unregisterContentObserver(positionObserver);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so onDestroy relies on onCreate having registered both.
        context.unregisterReceiver(broadcastReceiver);
        context.unregisterReceiver(broadcastReceiverContract);

        contractObserver = null;
        positionObserver = null;
        broadcastReceiver = null;
        broadcastReceiverContract = null;

        fragment = null;
        detail = null;
    }

    /**
     * Handles the debounced message queued by positionObserver.
     */
    private class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            AcoLog.d(TAG, "handle refresh");
            // The position may have been deselected during the delay; otherwise the reload uses
            // the current position's URI.
            if (model.getSelectedPosition() != null) {
                loadPositionData(model.getSelectedPosition().getPositionUri());
            } else {
                AcoLog.d(TAG, "position was null");
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Omitted when nothing is selected; onCreate then reads the -1 default and restores null.
        if (getSelectedPositionId() != null) {
            outState.putLong(KEY_SELECTED_POS, getSelectedPositionId());
        }
        outState.putBundle(SUB_ACTIVIT_CONTEXT_KEY, subActivityContext);

        detail.onSaveInstanceState(outState);
    }

    private void loadPositionData(Uri uri) {
        AcoLog.d(TAG, "start loading Position Data " + uri);
        // Without an attached activity there is no content resolver, so nothing is loaded.
        if (context == null) {
            AcoLog.w(TAG, "no context");
            return;
        }

        // Detached first so that changes to the previous position stop triggering refreshes; it is
        // registered again for the new URI once the load completes.
        if (positionObserver != null) {
            context.getContentResolver().unregisterContentObserver(positionObserver);
        }

        LoadPositionTask task = new LoadPositionTask(context) {
            @Override
            protected void onPostExecute(LoadPositionTask.PositionData data) {
                AcoLog.d(TAG, "done loading Position Data " + uri);

                // A null result leaves the observer unregistered and stores null in the model,
                // which disables complete and options in refreshSelectedPosition.
                Uri newPosUri = data != null ? data.getPositionUri() : null;
                if (data != null && PositionListController.this.context != null && positionObserver != null) {
                    PositionListController.this.context.getContentResolver().registerContentObserver(newPosUri, true, positionObserver);
                }

                model.setSelectedPosition(data);
                refreshSelectedPosition();
            }
        };

        // execute runs on AsyncTask's serial executor, so position loads finish in the order they
        // were started and the last request wins.
        task.execute(uri);
    }

    private void refreshSelectedPosition() {
        // Nothing is refreshed while stopped; onStart reloads the contract and updates again.
        if (!isActive) {
            return;
        }
        // The detail form is refreshed before the view check so it updates even when the list view
        // is gone.
        detail.refresh();
        if (view == null) {
            AcoLog.d(TAG, "view was null");
            return;
        }
        if(model.getSelectedPosition()!= null && model.getContract() != null) {
            // The options button needs a contract type.
            view.enableOptions(model.getContract().getContractType() != null);
            // Closed positions and positions of rejected contracts cannot be completed.
            if (model.getSelectedPosition().getPositionState() == Contracts.Position.PositionState.CLOSED
                    || model.getContract().getSyncState() == Contracts.Contract.SyncState.REJECTED) {
                view.enableComplete(false);
            } else {
                // Complete stays enabled when the position is invalid but has a message longer
                // than one character, so completePosition can show that message; an invalid result
                // with an empty message disables it.
                Validation.Result valRes = Validation.validate("", model.getSelectedPosition(), model.getContract(), context);

                view.setPositionValid(valRes.isValid);
                view.enableComplete(model.getContract().getContractType() != null
                        && (valRes.isValid || valRes.message.length() > 1));
            }
        } else {
            view.enableComplete(false);
            view.enableOptions(false);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the position list loader is created here.
        if (id != POSITION_LIST_LOADER) {
            return null;
        }

        Uri contractUri = args.getParcelable(URI_KEY);
        AcoLog.d(TAG, "create positionlist loader " + contractUri);

        String contractId = contractUri != null ? contractUri.getPathSegments().get(1) : "-1";
        String selection = "contractId = ?";

        return new CursorLoader(context, Contracts.Position.contentUri(contractUri), PROJECTION, selection, new String[]{contractId}, SORT_ORDER);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() != POSITION_LIST_LOADER) {
            return;
        }
        AcoLog.d(TAG, "positionlist loader finished");
        // The adapter always takes the new cursor; the view is only updated while active.
        listAdapter.swapCursor(data);

        if (isActive) {
            // Passing the selected id lets the view restore the expanded group after the list
            // reloads.
            view.update(data, getSelectedPositionId(), 0);
        }
    }

    private void loadContractData(Uri uri) {
        AcoLog.d(TAG, "start loading Contract Data " + uri);
        // On a switch to another contract, or when none is loaded, the old loader is destroyed so
        // the list does not show the previous contract's positions while the new one loads.
        if (model.getContract() == null || !model.getContract().getContractUri().equals(uri)) {
            if (isActive) {
                view.clearPositionIndicator();
            }
            try {
                LoaderManager lm = fragment.getLoaderManager();
                lm.destroyLoader(POSITION_LIST_LOADER);
            } catch (Exception e) {
                AcoLog.d(TAG, "destroy poslist loader failed", e);
            }
        }

        // The observer is registered again in applyContractData, so removing it here keeps it from
        // being registered twice.
        context.getContentResolver().unregisterContentObserver(contractObserver);

        // Dropping the old contract makes applyContractData see a changed contract and recreate
        // the loader.
        if (model.getContract() != null && !model.getContract().getContractUri().equals(uri)) {
            AcoLog.d(TAG, "old uri " + model.getContract().getContractUri());
            model.setContract(null);
            model.setSelectedPosition(null);
        }

        // A result that arrives while inactive is discarded; onStart will request it again.
        LoadContractTask task = new LoadContractTask(context, false, true) {
            @Override
            protected void onPostExecute(LoadContractTask.ContractData data) {
                AcoLog.d(TAG, "done  loading Contract Data " + uri);
                if (PositionListController.this.isActive) {
                    applyContractData(data);
                }
            }
        };
        task.execute(uri);
    }

    private void applyContractData(LoadContractTask.ContractData data) {
        // True when no contract was loaded, the load returned null, or the URI differs. Example:
        // reloading the same contract gives false, so only the selected position is reloaded.
        boolean contractChanged = model.getContract() == null || data == null || !model.getContract().getContractUri().equals(data.getContractUri());

        model.setContract(data);

        // With no contract, id 0 is appended to the contract content URI, so onCreateLoader still
        // receives a URI.
        Bundle loaderArgs = new Bundle();
        loaderArgs.putParcelable(URI_KEY, model.getContract() != null ? model.getContract().getContractUri()
                : ContentUris.withAppendedId(Contracts.Contract.CONTENT_URI, 0));

        if (model.getContract() != null) {
            try {
                context.getContentResolver().registerContentObserver(model.getContract().getContractUri(), true, contractObserver);
            } catch (Exception e) {
                AcoLog.w(TAG, "registring contract observer failed", e);
            }
        }
        // initLoader would reuse an existing loader with the same id and ignore new arguments, so
        // the loader is destroyed first; forceLoad then starts the query for the new contract at
        // once.
        if (contractChanged) {
            AcoLog.d(TAG, "contract changed, recreate loader");
            // A new contract starts with nothing selected, so a position of the previous contract
            // cannot stay expanded.
            model.setSelectedPosition(null);
            setSelectedPositionId(null);
            refreshSelectedPosition();

            try {
                LoaderManager lm = fragment.getLoaderManager();
                lm.destroyLoader(POSITION_LIST_LOADER);
                lm.initLoader(POSITION_LIST_LOADER, loaderArgs, this).forceLoad();
            } catch (Exception e) {
                AcoLog.d(TAG, "recreate poslist loader failed", e);
            }
        } else if (model.getSelectedPosition() != null && model.getContract() != null) {
            loadPositionData(model.getSelectedPosition().getPositionUri());
        }
        // A contract announced by contractCreated starts a creation workflow automatically once it
        // loads, but only for transportation types or types with shortened position creation.
        if (model.getContract() != null && model.getContract().getContractUri().equals(newContractUri)) {
            if (model.getContract().getContractType().getReportType() == ReportType.TRANSPORTATION_LOAD
                    || model.getContract().getContractType().getReportType() == ReportType.TRANSPORTATION_UNLOAD
                    || model.getContract().getContractType().isShortenedPositionCreation()) {
                startPositionWf(newContractUri, null);
            }
            newContractUri = null;
        }

        // A null contract clears the list; otherwise the title and the new button follow the
        // loaded contract.
        if (isActive) {
            if (model.getContract() == null) {
                view.clear();
            } else {
                view.enableNew(isNewBtnEnabled());
                view.setTitle(model.getContract().getPartnerName());
            }
        }
    }

    /**
     * Decides whether new positions may be created; the scanner path in onBarcodeRead uses the
     * same check.
     */
    private boolean isNewBtnEnabled() {
        if(model == null || model.getContract() == null || model.getContract().getContractType() == null)
            return false;
        // && binds tighter than ||, so this is (state neither OPEN nor READY) or sync REJECTED.
        // Example: READY but REJECTED gives false.
        if(model.getContract().getContractState() != Contracts.Contract.ContractState.OPEN
                && model.getContract().getContractState() != Contracts.Contract.ContractState.READY
                || model.getContract().getSyncState() == Contracts.Contract.SyncState.REJECTED)
            return false;
        // These three types need at least one source of products (classification, template or
        // option master); among the other report types only ANIMAL_WEIGHTING returns true.
        if (model.getContract().getContractType().getReportType() == ReportType.STANDARD
                || model.getContract().getContractType().getReportType() == ReportType.SCHEDULED
                || model.getContract().getContractType().getReportType() == ReportType.ROUTE_POSITION) {
            return model.getContract().getContractType().getProductClassificationId() != null
                    || model.getContract().getContractType().getPositionTemplateId() != null
                    || model.getContract().getOptionMasterUri() != null;
        } else
            return model.getContract().getContractType().getReportType() == ReportType.ANIMAL_WEIGHTING;
    }

    private void loadBusinessData() {
        AcoLog.d(TAG, "start loading Business Data");
        // Runs on the thread pool rather than the serial executor, so it does not wait behind
        // contract or position loads.
        new LoadBusinessTask(context) {
            @Override
            protected void onPostExecute(LoadBusinessTask.BusinessData data) {
                AcoLog.d(TAG, "done  loading Business Data");
                model.setBusiness(data);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() != POSITION_LIST_LOADER) {
            return;
        }
        // Drops the cursor so the adapter no longer reads it after the loader releases it.
        listAdapter.swapCursor(null);
    }

    /**
     * Needs a loaded contract, since the position URI is built under the contract's URI.
     */
    protected void groupExpanded(int groupPos) {
        Cursor cursor = ((Cursor) listAdapter.getGroup(groupPos));
        // The group cursor is positioned on the expanded row, so COL_ID is that position's id.
        long newSelectedId = cursor.getLong(COL_ID);
        loadPositionData(ContentUris.withAppendedId(Contracts.Position.contentUri(model.getContract().getContractUri()), newSelectedId));
        view.updatePositionIndicator(groupPos);
        setSelectedPositionId(newSelectedId);
    }

    /**
     * Unlike nothingSelected, this keeps selectedPosId, so a later onLoadFinished still passes
     * that id to the view.
     */
    protected void groupCollapsed() {
        model.setSelectedPosition(null);
        refreshSelectedPosition();
        view.clearPositionIndicator();
    }

    /**
     * Clears the stored id and the loaded position, which disables complete and options.
     */
    private void nothingSelected() {
        setSelectedPositionId(null);
        model.setSelectedPosition(null);
        refreshSelectedPosition();

        if (isActive) {
            view.clearPositionIndicator();
        }
    }

    /**
     * Does nothing unless a contract is loaded and OPEN or READY; the uri argument is only used by
     * the transportation workflow.
     */
    protected void startPositionWf(Uri uri, String[] productIds) {
        if (model != null && model.getContract() != null && (model.getContract().getContractState() == Contracts.Contract.ContractState.OPEN || model.getContract().getContractState() == Contracts.Contract.ContractState.READY)) {
            Uri newPositionUri;
            // The list is collapsed and the selection cleared first, so the detail form does not
            // stay on an older position while a new one is created.
            view.collapseGroups();
            nothingSelected();

            if (model.getContract().getContractType().getReportType() == ReportType.TRANSPORTATION_LOAD || model.getContract().getContractType().getReportType() == ReportType.TRANSPORTATION_UNLOAD) {
                newPositionWf = new TransportPositionCreationController(fragment, model.getContract(), uri, productIds);
                // nextStep may finish at once and return the new URI; otherwise the workflow
                // continues through onActivityResult.
                newPositionUri = newPositionWf.nextStep();
                if (newPositionUri != null) {
                    setSelectedPositionId(Long.parseLong(newPositionUri.getLastPathSegment()));
                    loadPositionData(newPositionUri);
                    newPositionWf = null;
                    ((MainActivity) context).getKeyboard().setFocusToFirst();
                }
            } else if (model.getContract().getContractType().getReportType() == ReportType.ANIMAL_WEIGHTING) {
                // Animal weighting is handled entirely by its own activity for this contract.
                Intent intent = new Intent(Intent.ACTION_EDIT, model.getContract().getContractUri(), context, AnimalWeightingActivity.class);
                fragment.startActivity(intent);
            } else {
                // Only the two STANDARD modes run in this controller and use productIds; the other
                // cases start a separate activity, and values without a case start nothing.
                switch (model.getContract().getContractType().getPositionCreation()) {
                    case STANDARD:
                    case STANDARD_WITH_ANIMAL_CREATION:
                        newPositionWf = new StandardPositionCreationController(fragment, model.getContract(), productIds);
                        newPositionUri = newPositionWf.nextStep();

                        if (newPositionUri != null) {
                            setSelectedPositionId(Long.parseLong(newPositionUri.getLastPathSegment()));
                            loadPositionData(newPositionUri);
                            newPositionWf = null;
                            ((MainActivity) context).getKeyboard().setFocusToFirst();
                        }
                        break;
                    case FECAL_SAMPLES:
                        Intent intentFecal = new Intent(Intent.ACTION_VIEW, model.getContract().getContractUri(), context, FecalSamplePositionCreationActivity.class);
                        fragment.startActivity(intentFecal);
                        break;
                    case FECAL_ANALYSIS:
                        Intent intentFecalAnalysis = new Intent(Intent.ACTION_VIEW, model.getContract().getContractUri(), context, FecalAnalysisPositionCreationActivity.class);
                        fragment.startActivity(intentFecalAnalysis);
                        break;
                    case BARCODE_SCANNER:
                        Intent intentBarcode = new Intent(Intent.ACTION_VIEW, model.getContract().getContractUri(), context, BarcodePositionCreationActivity.class);
                        fragment.startActivity(intentBarcode);
                        break;
                    case BARCODE_MOBIPIC:
                        Intent intentMobipig = new Intent(Intent.ACTION_VIEW, model.getContract().getContractUri(), context, MobipigPositionCreationActivity.class);
                        fragment.startActivity(intentMobipig);
                        break;
                    case PLACE_INTO_STOCK:
                        // Both classification ids are passed, even when one of them is null.
                        String[] classIds = new String[]{
                                model.getContract().getContractType().getProductClassificationId(),
                                model.getContract().getContractType().getExtendedProductClassificationId(),
                        };
                        Intent intentAddToStock = new Intent(context, CreateAddToStockPositionActivity.class);
                        intentAddToStock.putExtra("classification", classIds);
                        intentAddToStock.putExtra("contractUri", model.getContract().getContractUri());
                        fragment.startActivity(intentAddToStock);
                        break;
                    case INDIVIDUAL_ANIMAL_STANDARD:
                        Intent intentStandardAnimal = new Intent(Intent.ACTION_VIEW, model.getContract().getContractUri(), context, SingleAnimalStandardPositionCreationActivity.class);
                        fragment.startActivity(intentStandardAnimal);
                        break;
                    case INDIVIDUAL_ANIMAL_LITTER:
                        Intent intentLitter = new Intent(Intent.ACTION_VIEW, model.getContract().getContractUri(), context, SingleAnimalLitterPositionCreationActivity.class);
                        fragment.startActivity(intentLitter);
                        break;
                }
            }
        }
    }

    /**
     * A valid position is closed through the provider's "close" call; an invalid one shows its
     * message only when the message is longer than one character, otherwise nothing happens.
     */
    protected void completePosition() {
        Validation.Result valRes = Validation.validate("", model.getSelectedPosition(), model.getContract(), context);

        if (valRes.isValid && model != null && model.getSelectedPosition() != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("uri", model.getSelectedPosition().getPositionUri());
            context.getContentResolver().call(model.getSelectedPosition().getPositionUri(), "close", null, bundle);
        } else if (valRes.message.length() > 1) {
            AlertDialog.Builder dialogBuilder = new MdcAlertDialogBuilder(context);
            dialogBuilder.setTitle(R.string.title_position_error);
            dialogBuilder.setMessage(valRes.message);
            dialogBuilder.setNegativeButton(R.string.close, null);
            dialogBuilder.show();
        }
    }

    protected void positionOptions(View anchor) {
        // The popup's menu is updated in place before each show, because the same popup is reused.
        Menu menu = getPositionActionsPopup(anchor).getMenu();
        MenuItem deleteItem = menu.findItem(R.id.menuitem_delete);
        boolean enableDelete = false;
        if (model.getSelectedPosition() != null) {
            // A contract counts as open when it is not rejected and its state is OPEN or READY.
            boolean contractOpen = model.getContract().getSyncState() != Contracts.Contract.SyncState.REJECTED && (model.getContract().getContractState() == Contracts.Contract.ContractState.OPEN || model.getContract().getContractState() == Contracts.Contract.ContractState.READY);
            boolean canDelete = model.getSelectedPosition().getPositionState() == Contracts.Position.PositionState.OPEN || model.getSelectedPosition().getPositionState() == Contracts.Position.PositionState.PENDING_PRODUCT_CHOICE;
            // With this business setting, positions linked to an order position cannot be deleted.
            if (model.getBusiness().isLockOrderPositions()) {
                canDelete = canDelete && model.getSelectedPosition().getOrderPositionId() == null;
            }
            ConfigData canDeleteBf = model.getSelectedPosition().getConfigValues().getWithEditor(ConfigEditor.CAN_DELETE_POSITION);
            // When present, the CAN_DELETE_POSITION config value replaces the state check, but the
            // contract must still be open. Example: a CLOSED position with the value true in an
            // OPEN contract can be deleted.
            enableDelete = canDeleteBf != null ? (boolean) canDeleteBf.getValue() && contractOpen : contractOpen && canDelete;
        }
        deleteItem.setEnabled(enableDelete);

        // Reopen is enabled only for positions that are not OPEN or PENDING_PRODUCT_CHOICE, in an
        // OPEN or READY contract that is not rejected, and only when CAN_REOPEN_POSITION is absent
        // or true.
        MenuItem reopenItem = menu.findItem(R.id.menuitem_reopen);
        if (model.getSelectedPosition() != null && model.getContract() != null) {
            if (model.getSelectedPosition().getPositionState() == Contracts.Position.PositionState.OPEN || model.getSelectedPosition().getPositionState() == Contracts.Position.PositionState.PENDING_PRODUCT_CHOICE) {
                reopenItem.setEnabled(false);
            } else if (model.getContract().getContractState() == Contracts.Contract.ContractState.OPEN || model.getContract().getContractState() == Contracts.Contract.ContractState.READY) {
                if (model.getContract().getSyncState() == Contracts.Contract.SyncState.REJECTED) {
                    reopenItem.setEnabled(false);
                } else {
                    ConfigData result = model.getSelectedPosition().getConfigValues().getWithEditor(ConfigEditor.CAN_REOPEN_POSITION);
                    if (result != null && !((Boolean) result.getValue())) {
                        reopenItem.setEnabled(false);
                    } else {
                        reopenItem.setEnabled(true);
                    }
                }
            } else {
                reopenItem.setEnabled(false);
            }
        } else {
            reopenItem.setEnabled(false);
        }

        getPositionActionsPopup(anchor).show();
    }

    private PopupMenu getPositionActionsPopup(View anchor) {
        if (positionActionsPopup == null) {
            positionActionsPopup = new PopupMenu(context, anchor);

            positionActionsPopup.inflate(R.menu.position_actions);
            positionActionsPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Every action acts on the selected position, so without one the click is not
                    // handled.
                    if (model.getSelectedPosition() == null) {
                        return false;
                    }
                    int itemId = item.getItemId();
                    if (itemId == R.id.menuitem_memolist) {
                        ProductMemoRepository.addProduct(model.getSelectedPosition().getProduct().getServerId(), model.getSelectedPosition().getProduct().getName(),
                                context);
                        return true;
                    } else if (itemId == R.id.menuitem_delete) {
                        try {
                            // A position with children cannot be deleted; the dialog explains this
                            // and the selection is kept.
                            context.getContentResolver().delete(model.getSelectedPosition().getPositionUri(), null, null);
                        } catch (PositionHasChildException ex) {
                            AlertDialog.Builder dialogBuilder = new MdcAlertDialogBuilder(context);
                            dialogBuilder.setTitle(R.string.title_cannot_delete);
                            dialogBuilder.setMessage(R.string.err_position_has_children);
                            dialogBuilder.setNegativeButton(R.string.close, null);
                            dialogBuilder.show();
                            return true;
                        }
                        // After a delete the removed position must not stay expanded or selected.
                        view.collapseGroups();
                        nothingSelected();
                        return true;
                    } else if (itemId == R.id.menuitem_reopen) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("uri", model.getSelectedPosition().getPositionUri());
                        // Reopening goes through the provider's "reopen" call with the position
                        // URI both as target and in the bundle.
                        context.getContentResolver().call(model.getSelectedPosition().getPositionUri(), "reopen", null, bundle);
                        return true;
                    }
                    return false;
                }
            });
        }
        return positionActionsPopup;
    }

    @Override
    public ListWithExpandableDetailAdapter getListAdapter() {
        return listAdapter;
    }

    private void processContractSelected(Intent intent) {
        Uri uri = intent.getData();
        AcoLog.d(TAG, "processContractSelected " + uri);
        loadContractData(uri);
    }

    private void processContractCreated(Intent intent) {
        // Only marks the contract; it is loaded when a selection broadcast arrives, and
        // applyContractData then starts the workflow.
        newContractUri = intent.getData();
    }

    protected void navLeft() {
        // Asks the host, by broadcast, to switch to the contract list.
        Intent intent = new Intent("ch.torsatec.reporting.swipeToContracts");
        context.sendBroadcast(intent);
    }

    private void processReportingModeChanged(Intent intent) {
        if (isActive) {
            // The mode comes as an ordinal with 0 as default; buttons are hidden only in
            // TRANSPORTATION mode.
            ReportingMode mode = ReportingMode.values()[intent.getIntExtra("reportingMode", 0)];
            view.showButtons(mode != ReportingMode.TRANSPORTATION);
        }
    }

    private void setSelectedPositionId(Long selectedPositionId) {
        AcoLog.d(TAG, "set selected positionId to " + selectedPositionId);
        selectedPosId = selectedPositionId;
    }

    private Long getSelectedPositionId() {
        return selectedPosId;
    }

    @Override
    public void onBarcodeRead(final Barcode barcode) {
        AcoLog.d(TAG, "got " + barcode.getData());
        // Without a contract, the barcode opens the product list instead.
        if (model != null && model.getContract() != null) {
            if (detail != null) {
                // The detail form always gets the scan first; creating a position from it is an
                // additional, optional step.
                detail.onBarcodeRead(barcode);
            }
            if (Preferences.isCreatePositionsWithScanner(context)) {
                // These report types qualify whatever their creation mode; all others qualify only
                // with STANDARD position creation.
                List<ReportType> standardReportTypes = Arrays.asList(ReportType.TRANSPORTATION_LOAD, ReportType.TRANSPORTATION_UNLOAD, ReportType.ANIMAL_WEIGHTING);
                if (isNewBtnEnabled() && (standardReportTypes.contains(model.getContract().getContractType().getReportType()) || model.getContract().getContractType().getPositionCreation() == PositionCreation.STANDARD)) {
                    List<String> classIds = new ArrayList<>();
                    if (model.getContract().getContractType().getProductClassificationId() != null) {
                        classIds.add(model.getContract().getContractType().getProductClassificationId());
                    }
                    if (model.getContract().getContractType().getExtendedProductClassificationId() != null) {
                        classIds.add(model.getContract().getContractType().getExtendedProductClassificationId());
                    }

                    // Runs the lookup in the background; a PRODUCT result starts the workflow with
                    // that product, a LOCATION result with its products if there are any, and
                    // UNKNOWN does nothing.
                    new ResolveBarcodeTask(context) {
                        @Override
                        protected void onPostExecute(Item item) {
                            AcoLog.d(TAG, "bc: " + barcode.getData() + " res: " + item.resolution.name());
                            switch (item.resolution) {
                                case PRODUCT:
                                    startPositionWf(null, new String[]{item.serverId});
                                    break;
                                case LOCATION:
                                    if (item.availableProductIds.size() > 0) {
                                        startPositionWf(null, item.availableProductIds.toArray(new String[]{}));
                                    }
                                    break;
                            }
                        }
                    }.execute(barcode, model.getContract());
                }
            }
        } else {
            AcoLog.d(TAG, "open Productlist");
            Intent i = new Intent(context, ProductList.class);
            i.putExtra("barcode", barcode);
            context.startActivity(i);
        }
    }

    /**
     * Resolves a barcode to a product or location; the execute arguments must be the Barcode
     * followed by the ContractData.
     */
    static class ResolveBarcodeTask extends AsyncTask<Object, Void, ResolveBarcodeTask.Item> {
        private final Context context;
        private final BarcodeCache barcodeCache;

        enum Resolution {
            PRODUCT,
            LOCATION,
            UNKNOWN
        }

        /**
         * Result of a lookup: serverId is the product's server id for PRODUCT and the location's
         * ean for LOCATION; availableProductIds is set only for LOCATION.
         */
        static class Item {
            public final Resolution resolution;
            public final String serverId;
            public final List<String> availableProductIds;

            public Item(Resolution resolution, String serverId, List<String> availableProductIds) {
                this.resolution = resolution;
                this.serverId = serverId;
                this.availableProductIds = availableProductIds;

            }

            static Item product(String serverId) {
                return new Item(Resolution.PRODUCT, serverId, null);
            }

            static Item location(String serverId, List<String> availableProductIds) {
                return new Item(Resolution.LOCATION, serverId, availableProductIds);
            }

            static Item unknown() {
                return new Item(Resolution.UNKNOWN, null, null);
            }

        }

        ResolveBarcodeTask(Context context) {
            this.context = context;
            barcodeCache = new BarcodeCache(context);
        }

        @Override
        protected Item doInBackground(Object... args) {
            Barcode barcode = (Barcode) args[0];
            LoadContractTask.ContractData contract = (LoadContractTask.ContractData) args[1];

            // If no product or location spec fits the barcode's symbology, no query is made and
            // the result is UNKNOWN.
            List<NumberPrefixes.NR> productSpecs = NumberPrefixes.getProductSpecs(barcode.getSymbology(), context);
            List<NumberPrefixes.NR> locationSpecs = NumberPrefixes.getLocationSpecs(barcode.getSymbology(), context);
            if (productSpecs.isEmpty() && locationSpecs.isEmpty()) {
                return Item.unknown();
            } else {
                // prio: cache, product, location, (product by location)
                List<String> classIds = new ArrayList<>();
                // With no classification ids, testFilter never succeeds, so no product can be
                // returned and only location lookup remains.
                if (contract.getContractType().getProductClassificationId() != null) {
                    classIds.add(contract.getContractType().getProductClassificationId());
                }
                if (contract.getContractType().getExtendedProductClassificationId() != null) {
                    classIds.add(contract.getContractType().getExtendedProductClassificationId());
                }
                // A cached product is used only if it still passes the contract's classification
                // filter.
                String cachedProdServerId = new BarcodeCache(context).get(barcode);
                if (cachedProdServerId != null) {
                    if (testFilter(Uri.withAppendedPath(Products.Product.CONTENT_URI, cachedProdServerId), classIds)) {
                        return Item.product(cachedProdServerId);
                    }

                }
                // The first candidate that passes the filter wins; later candidates are not
                // checked.
                Set<Long> products = ScannerHelper.getCandidateProducts(barcode, true, context);
                if (!products.isEmpty()) {
                    for (long prodId : products) {
                        Uri prodUri = ContentUris.withAppendedId(Products.Product.CONTENT_URI, prodId);
                        if (testFilter(prodUri, classIds)) {
                            try (Cursor data = context.getContentResolver().query(prodUri,
                                    new String[]{"serverId"}, null, null, null)) {
                                data.moveToNext();

                                return Item.product(data.getString(0));
                            }
                        }
                    }
                }
                // The first candidate location is returned at once, even with an empty product
                // list; its products are those whose location column equals the location's ean.
                Set<Long> locations = ScannerHelper.getCandidateLocations(barcode, context);
                if (!locations.isEmpty()) {
                    for (long locId : locations) {
                        Uri locUri = ContentUris.withAppendedId(Products.Location.CONTENT_URI, locId);
                        try (Cursor locData = context.getContentResolver().query(locUri, new String[]{"ean"}, null, null, null)) {
                            locData.moveToNext();
                            List<String> availableProductIds = new ArrayList<>();
                            try (Cursor results = context.getContentResolver().query(Products.Product.CONTENT_URI, new String[]{"serverId"},
                                    "location = ?", new String[]{locData.getString(0)}, null)) {
                                while (results.moveToNext()) {
                                    availableProductIds.add(results.getString(0));
                                }
                            }

                            return Item.location(locData.getString(0), availableProductIds);
                        }
                    }
                }
            }
            return Item.unknown();
        }

        /**
         * A product passes when it is linked to any of the class ids; otherwise its parents are
         * checked recursively, so a product inherits its parents' classifications.
         */
        private boolean testFilter(Uri prodUri, List<String> classIds) {
            Uri uri = prodUri;
            for (String classId : classIds) {
                try (Cursor classData = context.getContentResolver().query(uri,
                        new String[]{"_id"}, "classServerId = ?", new String[]{classId}, null)) {
                    if (classData.moveToNext()) {
                        return true;
                    }
                }
            }
            // Walks every parent returned by the parent relation and stops at the first one that
            // passes.
            try (Cursor parentData = context.getContentResolver().query(Products.Product.relParentUri(uri),
                    new String[]{"_id"}, null, null, null)) {
                while (parentData.moveToNext()) {
                    Uri parentUri = ContentUris.withAppendedId(Products.Product.CONTENT_URI, parentData.getLong(0));
                    if (testFilter(parentUri, classIds)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
