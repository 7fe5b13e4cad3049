/*
 * Drives a fragment's expandable list of contracts. It turns the current filter (a standard filter
 * by day and contract type, or a transportation filter by day, group or open state) into a
 * content-provider query, and feeds the cursor to the list adapter. It also tracks which contract
 * row is expanded and broadcasts that selection. onCreate registers a broadcast receiver and a
 * content observer. onStart loads business data and contract types, and the types task sets a
 * default filter if none exists and then restarts both cursor loaders. Expanding a row loads that
 * contract into the shared model, and refreshSelectedContract then enables or disables the view's
 * actions. Actions such as new, copy, complete, photo or filter start sub-activities whose results
 * come back through onActivityResult by request code.
 */
package ch.torsatec.mdc.reporting.contract;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import ch.torsatec.mdc.common.DateHelper;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.util.CameraSupport;
import ch.torsatec.mdc.common.widget.ListWithExpandableDetailAdapter;
import ch.torsatec.mdc.common.widget.MdcAlertDialogBuilder;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contacts.Contacts;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract.ContractState;
import ch.torsatec.mdc.provider.contracts.Contracts.Contract.SyncState;
import ch.torsatec.mdc.provider.media.MediaMaintenance;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.ContractTypeData;
import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.provider.tasks.LoadContractTask.ContractData;
import ch.torsatec.mdc.provider.tasks.LoadContractTypeTask;
import ch.torsatec.mdc.provider.tasks.ReopenRepositoryTask;
import ch.torsatec.mdc.reporting.ListController;
import ch.torsatec.mdc.reporting.MainActivity;
import ch.torsatec.mdc.reporting.PrintDeliverySlipTask;
import ch.torsatec.mdc.reporting.PrintReceiptTask;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.ReportingMode;
import ch.torsatec.mdc.reporting.contract.ContractModel.Filter;
import ch.torsatec.mdc.reporting.contract.ContractModel.FilterOn;
import ch.torsatec.mdc.reporting.contract.ContractModel.StandardFilter;
import ch.torsatec.mdc.reporting.contract.ContractModel.TransportationFilter;
import ch.torsatec.mdc.reporting.navigation.Navigator;
import ch.torsatec.mdc.reporting.scale.animals.TestDataGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.ContractType;
import net.welvobex.base.codes.Need;
import net.welvobex.base.codes.ReportingAddOn;
import net.welvobex.model.interface1.cci.ReportType;

/**
 * Serves two cursor loaders (the filtered list and an existence check for older open contracts)
 * and the fragment lifecycle calls of ListController. The ContractModel is shared with the detail
 * controller and holds the filter, the available contract types, the business data and the loaded
 * selected contract. selectedContractId holds the server id of the expanded row separately, so
 * that the row can be expanded again after a reload or a restart.
 */
class ContractListController implements LoaderManager.LoaderCallbacks<Cursor>, ListController {

  private static final String TAG = ContractListController.class.getSimpleName();

  private static final DateFormat TF = new SimpleDateFormat("dd.MM.yyyy HH:mm");

  /**
   * The COL_* constants index into this array (0 to 4), so reordering it means changing them too;
   * sortKey is fetched but only SORT_ORDER refers to it.
   */
  private static final String[] PROJECTION = {"_id", "partnerName", "contractState", "serverId", "syncState", "sortKey"};

  /**
   * onLoadFinished and onLoaderReset switch on these two ids, so they must stay distinct.
   */
  private static final int CONTRACT_LIST_LOADER = 100;
  private static final int OPEN_CONTRACT_LOADER = 101;
  /**
   * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
   */
  private static final long MIN10 = 10 * 60 * 1000;

  private static final String SORT_ORDER = "sortKey ASC, contractDate1 ASC";

  /**
   * The same instance is passed to the ContractDetailController, so both controllers see the same
   * filter and selected contract.
   */
  private final ContractModel model = new ContractModel();
  private Activity context;
  private Fragment fragment;
  private ContractListView view;

  private ContractDetailController detail;
  private ListWithExpandableDetailAdapter listAdapter;
  /**
   * True between onStart and onStop; most view calls are guarded by it because the view may be
   * detached or null (onDestroyView clears it) while async results still arrive.
   */
  private boolean isActive = false;
  /**
   * Server id (not the _id) of the selected row. It is stored under KEY_SELECTED_CONTRACT and
   * passed to view.update after each list load so the same contract can be found again.
   */
  private String selectedContractId = null;
  /**
   * Debounces reloads: message mode 1 reloads the selected contract, mode 2 recreates the
   * open-contract loader.
   */
  private Handler refreshHandler;
  /**
   * The camera app writes the photo here through a FileProvider URI; the TAKE_PICTURE result reads
   * it back with CameraSupport.
   */
  private File pictureTempFile;
  private File captureTempFile;
  // activity result handling
  private static final int PICK_OPEN_CONTRACT = 120;
  /**
   * Request codes 120 to 124 are matched in onActivityResult; any other code is handed to the
   * running contract creation workflow.
   */
  private static final int TAKE_PICTURE = 121;
  private static final int FILTER_CLOSED = 122;
  private static final int CLOSE_REPOSITORY = 123;
  private static final int CAPTURE_SIGNATURE = 124;
  private static final String FILTER_DIALOG_TAG = "filterDialog";
  private BroadcastReceiver broadcastReceiver;
  private ContentObserver contractObserver;
  /**
   * Holds the contract URI across the camera activity. It is saved in the instance state so the
   * TAKE_PICTURE result can still find its contract if the controller is recreated meanwhile.
   */
  Bundle subActivityContext;
  /**
   * Although the key text says position, the value stored under it is the selected contract's
   * server id string.
   */
  private static final String KEY_SELECTED_CONTRACT = "expandedPos";
  private static final String SUB_ACTIVIT_CONTEXT_KEY = "contractList.subActivityContext";

  private PopupMenu contractActionsPopup;
  private Navigator navigator;
  private static final int COL_ID = 0;
  private static final int COL_NAME = 1;
  private static final int COL_CONTRACT_STATE = 2;
  private static final int COL_SERVER_ID = 3;
  private static final int COL_SYNC_STATE = 4;
  /**
   * Checked once in onCreate; it gates the sketch and photo menu items and is not refreshed later.
   */
  private boolean storageAvailable;
  /**
   * Null unless newContract or copyContract started a workflow; it is cleared once the workflow
   * reports that it has finished.
   */
  private ContractCreationController newContractWf = null;
  int updateMessageId = 1234;

  ContractListController() {
  }

  /**
   * Wires up state before any view exists: the detail controller, the temp files, the saved filter
   * and selection, the broadcast receiver, the refresh handler and the contract content observer.
   * Everything registered here is unregistered in onDestroy.
   */
  @Override
  public void onCreate(Bundle savedInstanceState, Fragment fragment) {
    AcoLog.d(TAG, "onCreate");
    this.fragment = fragment;
    this.context = this.fragment.getActivity();

    // The detail controller gets the same model and reads its own part of the saved state.
    detail = createDetailController(fragment, savedInstanceState);

    pictureTempFile = new File(context.getExternalFilesDir(null), "temppic_torsatec.jpg");

    storageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    captureTempFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tempsig_torsatec.jpg");

    // Restores the filter only if one was saved; otherwise the filter stays null until
    // loadContractTypes picks a default.
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("filter")) {
        model.updateFilter(savedInstanceState.getBundle("filter"), context);
      }
      selectedContractId = savedInstanceState.getString(KEY_SELECTED_CONTRACT);
      subActivityContext = savedInstanceState.getBundle(SUB_ACTIVIT_CONTEXT_KEY);
    }

    broadcastReceiver = createBroadCastReceiver();

    IntentFilter filterCamDeviceChanged = createCamDeviceChangedFilter();
    IntentFilter filterContractCreated = createContractCreatedFilter();

    // From Android 13 a runtime receiver must declare whether it is exported; RECEIVER_EXPORTED
    // lets these app-defined actions arrive from other processes. The same receiver object is
    // registered once for each of the two filters.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(broadcastReceiver, filterCamDeviceChanged, Context.RECEIVER_EXPORTED);
      context.registerReceiver(broadcastReceiver, filterContractCreated, Context.RECEIVER_EXPORTED);
    } else {
      context.registerReceiver(broadcastReceiver, filterCamDeviceChanged);
      context.registerReceiver(broadcastReceiver, filterContractCreated);
    }

    // A Handler built without a Looper binds to the current thread's looper, here the thread
    // running onCreate, so handleMessage runs on that thread.
    refreshHandler = new RefreshHandler();

    // Giving the observer a Handler delivers onChange on that handler's thread instead of a binder
    // thread, so model and view can be touched directly.
    contractObserver = new ContentObserver(new Handler()) {
      @Override
      public void onChange(boolean selfChange, Uri uri) {
        AcoLog.d(TAG, "onChange " + uri);
        // When a contract is selected and the change URI has fewer than two path segments, the
        // selection is dropped instead of reloaded.
        if (model.getSelectedContract() != null && (uri != null && uri.getPathSegments().size() < 2)) {
          AcoLog.d(TAG, "nothing selected");
          if (isActive) {
            view.collapseGroups();
          }
          nothingSelected();
        } else if (model.getSelectedContract() != null) {
          // A null URI, or a URI that isParent places under the selected contract's URI, schedules
          // a reload of that contract.
          if (uri == null || (uri.getPathSegments().size() < 2 || isParent(model.getSelectedContract().getContractUri(), uri))) {
            AcoLog.d(TAG, "queue refresh");
            // removeMessages before sendMessageDelayed collapses a burst of changes within 300 ms
            // into a single reload.
            Message msg = Message.obtain(refreshHandler, 1);
            Bundle data = new Bundle();
            data.putInt("mode", 1);
            msg.setData(data);
            synchronized (refreshHandler) {
              refreshHandler.removeMessages(1);
              refreshHandler.sendMessageDelayed(msg, 300);
            }
          }
        }
        // Every change, whatever the selection, re-queues the open-contract check 1000 ms later,
        // debounced the same way as the reload above.
        Message msg = Message.obtain(refreshHandler, 2);
        Bundle data = new Bundle();
        data.putInt("mode", 2);
        msg.setData(data);
        synchronized (refreshHandler) {
          refreshHandler.removeMessages(2);
          refreshHandler.sendMessageDelayed(msg, 1000);
        }

      }

      // Returns true when the URIs are equal or when parent's path segments are a prefix of
      // child's. For example, segments [a, 5] against [a, 5, b] give true, and [a, 5] against [a,
      // 6] give false. Only the equal-length case compares scheme and authority, through
      // Uri.equals.
      private boolean isParent(Uri parent, Uri child) {
        List<String> ppc = parent.getPathSegments();
        List<String> pcc = child.getPathSegments();
        if (ppc.size() == pcc.size()) {
          return parent.equals(child);
        } else if (ppc.size() < pcc.size()) {
          for (int n = 0; n < ppc.size(); n++) {
            if (!ppc.get(n).equals(pcc.get(n))) {
              return false;
            }
          }
          return true;
        } else {
          return false;
        }
      }
    };
    // notifyForDescendants is true, so changes on single contract URIs and their sub-URIs also
    // reach onChange.
    context.getContentResolver().registerContentObserver(Contracts.Contract.CONTENT_URI, true, contractObserver);

    // The navigator is disconnected in onDestroy.
    navigator = new Navigator(context);
  }

  private ContractDetailController createDetailController(Fragment fragment, Bundle savedInstanceState) {
    return new ContractDetailController(model, fragment, savedInstanceState);
  }

  /**
   * Binds each group row from the cursor columns; every child view comes from the detail
   * controller for the currently selected contract.
   */
  protected ListWithExpandableDetailAdapter createListAdapter() {
    return new ListWithExpandableDetailAdapter(context, R.layout.contract_list_item_open, R.layout.contract_list_item_closed) {

      @Override
      protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        String partnerName;
        try {
          // If the cursor cannot be read at this row, the method returns early and leaves the
          // recycled view as it was.
          partnerName = cursor.getString(COL_NAME);
        } catch (CursorIndexOutOfBoundsException e) {
          return;
        }
        // Both state columns hold enum ordinals and are mapped back through values(); an ordinal
        // outside the enum range throws ArrayIndexOutOfBoundsException.
        ContractListView.bindGroupView(view, partnerName, ContractState.values()[cursor.getInt(COL_CONTRACT_STATE)], SyncState.values()[cursor.getInt(COL_SYNC_STATE)]);
      }

      @Override
      public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Ignores convertView and builds a fresh detail view each time; the cast requires the
        // hosting activity to be a MainActivity.
        return detail.createView(selectedContractId, ((MainActivity) ContractListController.this.context).getKeyboard());
      }
    };
  }

  /**
   * Because the filter declares a MIME type, a contractCreated broadcast only matches if it
   * carries that data type.
   */
  protected IntentFilter createContractCreatedFilter() {
    IntentFilter result = new IntentFilter();
    result.addAction("ch.torsatec.mdc.contractCreated");
    try {
      result.addDataType("vnd.android.cursor.item/vnd.torsatec.contract");
    } catch (IntentFilter.MalformedMimeTypeException e) {
      AcoLog.e(TAG, "could not create filter", e);
    }
    return result;
  }

  /**
   * Groups the three app-specific actions handled by the receiver: printer change, reporting mode
   * change and collapse request.
   */
  protected IntentFilter createCamDeviceChangedFilter() {
    IntentFilter result = new IntentFilter();
    result.addAction("ch.torsatec.mdc.Preferences.PrinterChanged");
    result.addAction("ch.torsatec.reporting.reportingModeChanged");
    result.addAction("ch.torsatec.reporting.collapseReports");
    return result;
  }

  protected BroadcastReceiver createBroadCastReceiver() {
    return new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        AcoLog.d(TAG, "Intent received " + intent.getAction());
        if ("ch.torsatec.mdc.Preferences.PrinterChanged".equals(intent.getAction())) {
          // A null address means no printer is configured, which hides printing in the view.
          String cameraDevice = intent.getStringExtra("ch.torsatec.mdc.Preferences.newAddress");
          if (isActive) {
            view.showPrinting(cameraDevice != null);
          }
        } else if ("ch.torsatec.reporting.reportingModeChanged".equals(intent.getAction())) {
          // The mode arrives as an ordinal, 0 when absent; out-of-range values are logged and
          // ignored rather than indexed.
          int modeIndex = intent.getIntExtra("reportingMode", 0);
          ReportingMode[] modes = ReportingMode.values();
          if (modeIndex < 0 || modeIndex >= modes.length) {
            AcoLog.w(TAG, "unknown reporting mode " + modeIndex);
            return;
          }
          ReportingMode reportingMode = modes[modeIndex];
          // Resets to the mode's default filter only when the mode really differs, so a broadcast
          // sent by this controller after it already switched the filter does nothing.
          if (model.getFilter() == null || reportingMode != model.getFilter().getReportingMode()) {
            setFilter(model.getDefaultFilter(reportingMode, ContractListController.this.context).asBundle());
          }
        } else if ("ch.torsatec.reporting.collapseReports".equals(intent.getAction())) {
          if (isActive) {
            view.collapseGroups();
          }
          nothingSelected();
        } else if ("ch.torsatec.mdc.contractCreated".equals(intent.getAction())) {
          AcoLog.d(TAG, "new Contract created");
          // The new contract's server id is recorded first, so the reloaded list can find and
          // select it through view.update.
          selectedContractId = intent.getStringExtra("serverId");
          fragment.getLoaderManager().restartLoader(CONTRACT_LIST_LOADER, null, ContractListController.this).forceLoad();
          if (intent.getBooleanExtra("switchToCurrentDay", false)) {
            // Switching to today waits 200 ms on a handler after the list restart. It replaces the
            // filter with a copy dated now; setFilter only reloads when this changes the filter.
            // Filters of any other class are left alone.
            Handler todayFilter = new Handler() {
              @Override
              public void handleMessage(Message new_date) {
                Filter current = model.getFilter();
                if (current instanceof StandardFilter) {
                  StandardFilter copy = new StandardFilter(current.asBundle());
                  copy.setDate(new Date());
                  setFilter(copy.asBundle());
                } else if (current instanceof TransportationFilter) {
                  TransportationFilter copy = new TransportationFilter(current.asBundle());
                  copy.setDate(new Date());
                  setFilter(copy.asBundle());
                }
              }
            };
            todayFilter.sendMessageDelayed(Message.obtain(todayFilter, 1), 200);

          }
        }
      }

    };
  }

  @Override
  public View onCreateView(ViewGroup parent) {
    AcoLog.d(TAG, "onCreateView");
    // Each new view gets a new adapter, which has no cursor until the next onLoadFinished for the
    // list loader.
    view = (ContractListView) context.getLayoutInflater().inflate(R.layout.contract_list, parent, false);
    listAdapter = createListAdapter();
    view.init(this);
    return view;
  }

  /**
   * Loads business data and contract types in parallel on the thread pool; the types callback
   * restarts both loaders. It then queues a reload of the selected contract so results missed
   * while stopped are caught up.
   */
  @Override
  public void onStart() {
    AcoLog.d(TAG, "onStart");
    loadBusinessData();
    loadContractTypes();
    isActive = true;
    AcoLog.d(TAG, "queue refresh");
    Message msg = Message.obtain(refreshHandler, 1);
    Bundle data = new Bundle();
    data.putInt("mode", 1);
    msg.setData(data);
    synchronized (refreshHandler) {
      refreshHandler.removeMessages(1);
      refreshHandler.sendMessageDelayed(msg, 300);
    }

  }

  @Override
  public void onStop() {
    AcoLog.d(TAG, "onStop");
    // Only the open-contract loader is destroyed here; the list loader and its cursor stay with
    // the adapter.
    isActive = false;
    try {
      fragment.getLoaderManager().destroyLoader(OPEN_CONTRACT_LOADER);
    } catch (Exception e) {
      AcoLog.w(TAG, "destroy loader failed", e);
    }
  }

  @Override
  public void onDestroyView() {
    AcoLog.d(TAG, "onDestroyView");
    // After this, code that reaches the view must check isActive or test view for null.
    view = null;
  }

  @Override
  public void onDestroy() {
    AcoLog.d(TAG, "onDestroy");
    // Unregistration uses context, so it must run before context is cleared below.
    navigator.disconnect();
    if (contractObserver != null) {
      context.getContentResolver().unregisterContentObserver(contractObserver);
    }

    context.unregisterReceiver(broadcastReceiver);

    fragment = null;
    context = null;
    detail = null;
    broadcastReceiver = null;
    contractObserver = null;
  }

  /**
   * Stores the filter (if any), the selected server id and the camera context bundle, then lets
   * the detail controller add its own keys to the same bundle.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    AcoLog.d(TAG, "onSaveInstanceState");
    if (model.getFilter() != null) {
      outState.putBundle("filter", model.getFilter().asBundle());
    }
    outState.putString(KEY_SELECTED_CONTRACT, selectedContractId);
    outState.putBundle(SUB_ACTIVIT_CONTEXT_KEY, subActivityContext);

    detail.onSaveInstanceState(outState);

  }

  /**
   * Builds the SQL selection with ? placeholders, appending each argument in the same order as its
   * placeholder. Example for a standard filter with no type, two standard types A and B and
   * filterAll false: "contractDate1 >= ? AND contractDate1 < ? AND contractType IN (?,?)  AND
   * contractState IN (?,?)" with args [bod, bod+ONE_DAY, A, B, OPEN, READY ordinals]. The filter
   * must be non-null; loadContractTypes ensures this before it restarts the loader.
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    AcoLog.d(TAG, "create Loader id: " + id);
    switch (id) {
      case CONTRACT_LIST_LOADER:
        StringBuilder where = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();

        if (model.getFilter().getReportingMode() == ReportingMode.TRANSPORTATION) {
          TransportationFilter filter = (TransportationFilter) model.getFilter();
          switch (filter.getFilterOn()) {
            // Day view: open, ready, closed and locked contracts of the transportation types,
            // dated within the filter day.
            case DAY:
              where.append("contractState IN (?,?,?,?) AND ");
              selectionArgs.add(Integer.toString(ContractState.OPEN.ordinal()));
              selectionArgs.add(Integer.toString(ContractState.READY.ordinal()));
              selectionArgs.add(Integer.toString(ContractState.CLOSED.ordinal()));
              selectionArgs.add(Integer.toString(ContractState.LOCKED.ordinal()));
              where.append("contractType IN (");
              String separator = "";
              for (ContractTypeData type : model.getAvailableTypes()) {
                if (ReportingMode.fromReportType(type.getReportType()) == ReportingMode.TRANSPORTATION) {
                  where.append(separator + "?");
                  selectionArgs.add(type.getContractTypeId());
                  separator = ",";
                }
              }
              where.append(")  AND contractDate1 >= ? AND contractDate1 < ?");
              // The range is half-open, from the start of the filter's day up to one
              // DateHelper.ONE_DAY later, so a contract stamped exactly at next midnight belongs
              // to the next day.
              long bod = DateHelper.bod(filter.getDate()).getTime();
              selectionArgs.add(Long.toString(bod));
              selectionArgs.add(Long.toString(bod + DateHelper.ONE_DAY));
              break;
            // Group view: the same four states, restricted by the provider's group selection,
            // whose single placeholder is filled with the group id.
            case GROUP:
              where.append("contractState IN (?,?,?,?) AND ");
              selectionArgs.add(Integer.toString(ContractState.OPEN.ordinal()));
              selectionArgs.add(Integer.toString(ContractState.READY.ordinal()));
              selectionArgs.add(Integer.toString(ContractState.CLOSED.ordinal()));
              selectionArgs.add(Integer.toString(ContractState.LOCKED.ordinal()));
              where.append(Contracts.Contract.transportationGroupSelection(1));
              selectionArgs.add(filter.getTransportationGroupId());
              break;
            // Open view: only OPEN and READY, with no date bound; the type restriction is added
            // only when the types are already loaded.
            case OPEN:
              where.append("contractState IN (?,?)");
              selectionArgs.add(Integer.toString(ContractState.OPEN.ordinal()));
              selectionArgs.add(Integer.toString(ContractState.READY.ordinal()));
              String separator2 = "";
              if (model.getAvailableTypes() != null) {
                where.append(" AND contractType IN (");
                for (ContractTypeData type : model.getAvailableTypes()) {
                  if (ReportingMode.fromReportType(type.getReportType()) == ReportingMode.TRANSPORTATION) {
                    where.append(separator2 + "?");
                    selectionArgs.add(type.getContractTypeId());
                    separator2 = ",";
                  }
                }
                where.append(") ");
              }
              break;
          }
        } else {
          // Standard mode always limits to one day, then to either the filter's contract type or
          // all types whose report type maps to STANDARD.
          StandardFilter filter = (StandardFilter) model.getFilter();
          long bod = DateHelper.bod(filter.getDate()).getTime();
          where.append("contractDate1 >= ? AND contractDate1 < ?");
          selectionArgs.add(Long.toString(bod));
          selectionArgs.add(Long.toString(bod + DateHelper.ONE_DAY));
          if (filter.getContractTypeId() != null) {
            where.append(" AND contractType = ?");
            selectionArgs.add(filter.getContractTypeId());
          } else {
            String separator2 = "";
            where.append(" AND contractType IN (");
            for (ContractTypeData type : model.getAvailableTypes()) {
              if (ReportingMode.fromReportType(type.getReportType()) == ReportingMode.STANDARD) {
                where.append(separator2 + "?");
                selectionArgs.add(type.getContractTypeId());
                separator2 = ",";
              }
            }
            where.append(") ");
          }
          // Without filterAll only OPEN and READY are listed; with it every state except CANCELED
          // is listed.
          if (!filter.isFilterAll()) {
            where.append(" AND contractState IN (?,?)");
            selectionArgs.add(Integer.toString(ContractState.OPEN.ordinal()));
            selectionArgs.add(Integer.toString(ContractState.READY.ordinal()));
          } else {
            where.append(" AND contractState NOT IN (?)");
            selectionArgs.add(Integer.toString(ContractState.CANCELED.ordinal()));
          }
        }
        return new CursorLoader(context, Contracts.Contract.CONTENT_URI, PROJECTION, where.toString(), selectionArgs.toArray(new String[0]), SORT_ORDER);
      case OPEN_CONTRACT_LOADER:
        // Only checks whether any OPEN or READY contract is dated before today's start; just _id
        // is fetched and unsorted, since onLoadFinished only tests for a first row.
        return new CursorLoader(context, Contracts.Contract.CONTENT_URI, new String[]{"_id"}, "contractState IN (?,?) AND contractDate1 < ?",
                new String[]{Integer.toString(ContractState.OPEN.ordinal()), Integer.toString(ContractState.READY.ordinal()),
                        Long.toString(DateHelper.bod(new Date()).getTime())}, null);
    }
    // Any other loader id gets no loader.
    return null;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    AcoLog.d(TAG, "finished Loader loaderId: " + loader.getId());
    switch (loader.getId()) {
      case CONTRACT_LIST_LOADER:
        // The adapter gets the new cursor even when inactive, so the list is current when the view
        // returns.
        listAdapter.swapCursor(data);
        AcoLog.d(TAG, "active:" + Boolean.toString(isActive) + " sel: " + selectedContractId);
        // view.update reports whether the selected server id is still present; when it is not and
        // something was selected, the selection is cleared and the change broadcast.
        if (isActive && !view.update(data, selectedContractId, 3, model.getFilter()) && selectedContractId != null) {
          nothingSelected();
        }
        // is there a currently selected contract?
        // do we find it in the list?
        // if yes -> set it selected
        // if no -> unset it
        break;
      case OPEN_CONTRACT_LOADER:
        if (!isActive) {
          break;
        }
        try {
          // moveToFirst is true when at least one row exists, so the open-contracts control is
          // enabled exactly when older open contracts exist.
          view.enableOpenContracts(data.moveToFirst());
        } finally {
          try {
            data.close();
          } catch (Exception e) {
            // too bad
          }
        }
        break;
    }

  }

  /**
   * Fetches the contract types asynchronously, then makes the filter usable. If none is set, it
   * picks TRANSPORTATION when any type maps to that mode, otherwise STANDARD. "New" is enabled
   * except in a transportation group view. Both loaders are then restarted, so this is also how
   * every filter change reaches the query.
   */
  private void loadContractTypes() {
    AcoLog.d(TAG, "start loading ContractType Data");
    if (context == null) {
      AcoLog.w(TAG, "no context");
      return;
    }
    new LoadContractTypeTask(context) {
      @Override
      protected void onPostExecute(ContractTypeData[] result) {
        AcoLog.d(TAG, "done loading ContractType Data");
        model.setAvailableTypes(result);
        Filter filter = model.getFilter();
        boolean enableNew = false;
        if (filter == null) {
          ReportingMode reportingMode = ReportingMode.STANDARD;
          for (ContractTypeData data : model.getAvailableTypes()) {
            if (ReportingMode.fromReportType(data.getReportType()) == ReportingMode.TRANSPORTATION) {
              reportingMode = ReportingMode.TRANSPORTATION;
              break;
            }
          }
          model.updateFilter(model.getDefaultFilter(reportingMode, ContractListController.this.context).asBundle(), ContractListController.this.context);
        }
        if (model.getFilter().getReportingMode() != ReportingMode.TRANSPORTATION || ((TransportationFilter) model.getFilter()).getFilterOn() != FilterOn.GROUP) {
          enableNew = true;
        }
        if (isActive) {
          view.enableNew(enableNew);
        }
        try {
          // Runs after an async task, so the fragment may be detached or already cleared by
          // onDestroy; failures are logged instead of crashing.
          fragment.getLoaderManager().restartLoader(CONTRACT_LIST_LOADER, null, ContractListController.this).forceLoad();
          fragment.getLoaderManager().restartLoader(OPEN_CONTRACT_LOADER, null, ContractListController.this).forceLoad();
        } catch (Exception e) {
          AcoLog.w(TAG, "restart loader failed", e);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Loads the full contract for the URI on AsyncTask's default serial executor, stores it as the
   * model's selected contract, and refreshes the view actions from it.
   */
  private void loadContractData(final Uri uri) {
    AcoLog.d(TAG, "start loading Contract Data " + uri);
    if (context == null) {
      AcoLog.w(TAG, "no context");
      return;
    }
    new LoadContractTask(context, true, false) {
      @Override
      protected void onPostExecute(ContractData result) {
        AcoLog.d(TAG, "done  loading Contract Data " + String.valueOf(uri));
        model.setSelectedContract(result);
        refreshSelectedContract();
      }
    }.execute(uri);
  }

  /**
   * newContract and copyContract return early until this result is stored in the model.
   */
  private void loadBusinessData() {
    AcoLog.d(TAG, "start loading Business Data");
    if (context == null) {
      AcoLog.w(TAG, "no context");
      return;
    }
    new LoadBusinessTask(context) {
      @Override
      protected void onPostExecute(BusinessData result) {
        AcoLog.d(TAG, "done  loading Business Data");
        model.setBusiness(result);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // only care for the "main" list loader
    AcoLog.d(TAG, "loader reset " + loader.getId());
    // Only the list cursor is held by the adapter; the open-contract cursor is closed as soon as
    // it has been read.
    if (loader.getId() != CONTRACT_LIST_LOADER) {
      return;
    }
    listAdapter.swapCursor(null);
  }

  // exposed actions
  protected void openContractFilter() {
    DialogFragment newFragment;
    switch (model.getFilter().getReportingMode()) {
      case TRANSPORTATION:
        newFragment = TransportFilterDialog.newInstance(model.getFilter().asBundle());
        break;
      case STANDARD:
      default:
        newFragment = StandardFilterDialog.newInstance(model.getFilter().asBundle());
    }
    FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
    newFragment.setTargetFragment(fragment, FILTER_CLOSED);
    // Show the dialog.
    try {
      newFragment.show(ft, FILTER_DIALOG_TAG);
    } catch (IllegalStateException e) {
      AcoLog.w(TAG, "cannot open contract filter", e);
    }
  }

  /**
   * Applies a filter bundle; updateFilter reports whether anything changed, and an unchanged
   * filter causes no work. On change it collapses and clears the selection and drops both loaders.
   * It then broadcasts the report date and reloads the types, which recreates the loaders with the
   * new filter.
   */
  protected void setFilter(Bundle bFilter) {
    boolean changed = model.updateFilter(bFilter, context);
    AcoLog.d(TAG, "Filter " + (changed ? "updated" : "unchanged") + " " + bFilter.toString());
    if (changed) {
      if (isActive) {
        view.collapseGroups();
      }
      nothingSelected();
      try {
        fragment.getLoaderManager().destroyLoader(CONTRACT_LIST_LOADER);
        fragment.getLoaderManager().destroyLoader(OPEN_CONTRACT_LOADER);
      } catch (Exception e) {
        AcoLog.w(TAG, "destroy loader failed", e);
      }

      try {
        ReportingMode reportingMode = model.getFilter().getReportingMode();
        // Report date: the standard filter's day, the transportation filter's day in DAY view,
        // otherwise the current time for GROUP and OPEN.
        Date reportDate = reportingMode == ReportingMode.STANDARD ? ((StandardFilter) model.getFilter()).getDate()
                : ((TransportationFilter) model.getFilter()).getFilterOn() == FilterOn.DAY ? ((TransportationFilter) model.getFilter()).getDate() : new Date();
        Intent i = new Intent("ch.torsatec.reporting.reportDateChanged");
        i.putExtra("reportDate", reportDate.getTime());
        context.sendBroadcast(i);
        AcoLog.d(TAG, "date changed sent " + reportDate);
      } catch (Exception e) {
        AcoLog.w(TAG, "could not broadcast reportDate", e);
      }
      loadContractTypes();
    }
  }

  /**
   * Clears the selection everywhere: the id, a contractSelected broadcast carrying the contract
   * URI with id 0 as the "none" marker, the model, and the view's actions and indicator.
   */
  private void nothingSelected() {
    selectedContractId = null;
    Uri uri = ContentUris.withAppendedId(Contracts.Contract.CONTENT_URI, 0);
    Intent i = new Intent("ch.torsatec.mdc.contractSelected", uri);
    context.sendBroadcast(i);
    AcoLog.d(TAG, "nothingSelected broadcasted");
    model.setSelectedContract(null);
    refreshSelectedContract();
    if (isActive) {
      view.clearPositionIndicator();
    }
  }

  /**
   * The picker returns contractType, contractDate and serverId extras, which the
   * PICK_OPEN_CONTRACT case reads.
   */
  protected void showOpenContracts() {
    Intent contractsIntent = new Intent(Intent.ACTION_PICK, Contacts.Contact.CONTENT_URI, context, PickOpenContract.class);
    fragment.startActivityForResult(contractsIntent, PICK_OPEN_CONTRACT);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    AcoLog.d(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
    // The detail controller sees every result first, whatever the request code.
    detail.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case FILTER_CLOSED:
        if (resultCode == Activity.RESULT_OK) {
          setFilter(data.getBundleExtra("filter"));
        }
        break;
      case PICK_OPEN_CONTRACT:
        if (resultCode == Activity.RESULT_OK) {
          // Finds the picked contract's report type among the loaded types, falling back to
          // STANDARD when none matches, and derives the reporting mode from it.
          String contractType = data.getStringExtra("contractType");
          ReportType reportType = ReportType.STANDARD;
          for (ContractTypeData type : model.getAvailableTypes()) {
            if (type.getContractTypeId().equals(contractType)) {
              reportType = type.getReportType();
              break;
            }
          }
          ReportingMode mode = ReportingMode.fromReportType(reportType);
          boolean switchMode = mode != model.getFilter().getReportingMode();

          Filter newFilter = model.getDefaultFilter(mode, context);
          if (reportType == ReportType.STANDARD || reportType == ReportType.ROUTE_POSITION) {
            ((StandardFilter) newFilter).setDate(new Date(data.getLongExtra("contractDate", 0)));
          }
          setFilter(newFilter.asBundle());
          // Set after setFilter, because setFilter clears the selection; the list reload is
          // asynchronous, so this id is in place when the loader finishes and the picked contract
          // can be found.
          selectedContractId = data.getStringExtra("serverId");

          // The broadcast also reaches this controller's receiver, which then finds the mode
          // already matching and leaves the filter alone.
          if (switchMode) {
            Intent reportingMode = new Intent("ch.torsatec.reporting.reportingModeChanged", null);
            reportingMode.putExtra("reportingMode", mode.ordinal());
            context.sendBroadcast(reportingMode);
          }
        }
        break;
      case TAKE_PICTURE:
        if (resultCode == Activity.RESULT_OK) {
          // The thumbnail row is inserted first to obtain the picture URI; the full image is then
          // streamed into that URI inside a MediaMaintenance scope. Any failure is logged and
          // submitted.
          Uri contractUri = subActivityContext.getParcelable("contractUri");
          subActivityContext = null;

          try (CameraSupport cs = new CameraSupport(pictureTempFile)) {
            ContentValues values = new ContentValues();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            cs.writeThumbnail(bos);
            bos.close();
            values.put("thumbnail", bos.toByteArray());
            values.put("type", Contracts.Picture.Type.FOTO.ordinal());
            Uri insertUri = context.getContentResolver().insert(Contracts.Picture.contentUri(contractUri), values);
            try (MediaMaintenance.Scope ignored = MediaMaintenance.mediaOperation();
                 OutputStream out = context.getContentResolver().openOutputStream(insertUri)) {
              cs.writeImage(out);
            }
          } catch (Exception e) {
            AcoLog.e(TAG, "unable to save picture", e);
            AcoLog.submitException(e);
          }

        }
        break;
      case CLOSE_REPOSITORY:
        // Only a transportation group view reacts. The returned number and name arrays are
        // parallel, and the entry matching the current group renames the filter and marks it
        // closed.
        if (resultCode == Activity.RESULT_OK && model.getFilter().getReportingMode() == ReportingMode.TRANSPORTATION) {
          TransportationFilter filter = (TransportationFilter) model.getFilter();
          if (filter.getFilterOn() == FilterOn.GROUP) {
            String[] numbers = data.getStringArrayExtra("repositoryNumber");
            String[] names = data.getStringArrayExtra("repositoryName");
            for (int n = 0; n < numbers.length; n++) {
              if (filter.getTransportationGroupId().equals(numbers[n])) {
                TransportationFilter newFilter = new TransportationFilter(filter.asBundle());
                newFilter.setTransportationGroupName(names[n]);
                newFilter.setTransportationGroupClosed(true);
                setFilter(newFilter.asBundle());
                return;
              }
            }
          }
        }
        break;
      case CAPTURE_SIGNATURE:
        if (resultCode == Activity.RESULT_OK) {
          // A completed signature capture ends with the selection cleared, as a direct close in
          // completeContract does.
          view.collapseGroups();
          nothingSelected();
        }
        // nothing to do.
        break;
      default:
        // Unknown request codes belong to the creation workflow. When it reports that it has
        // finished, keyboard focus returns to the first field and the workflow is dropped.
        if (newContractWf != null && newContractWf.isActive()) {
          AcoLog.d(TAG, "continue WF");
          boolean finished = newContractWf.onActivityResult(requestCode, resultCode, data);
          AcoLog.d(TAG, "WF finished with result " + finished);
          if (finished) {
            ((MainActivity) context).getKeyboard().setFocusToFirst();
            newContractWf = null;
          }
        }
    }

  }

  private void refreshSelectedContract() {
    if (!isActive) { // will be done during onStart anyway! (unless both onStop & onStart are called again before the result arrives)
      return;
    }
    detail.refresh();
    ContractData data = model.getSelectedContract();
    // Navigation is offered when the contract has coordinates, or when its type allows partner
    // navigation and a partner address exists.
    boolean hasCoordinates = data != null && Navigator.hasCoordinates(data.getLongitude(), data.getLatitude());
    view.enableNavi(data != null && (hasCoordinates || data.getContractType().isPartnerNavigationEnabled() && data.getPartnerAddress() != null), hasCoordinates);
    // Transportation contracts are not validated here: they are always shown as valid, and options
    // and printing follow the selection only.
    if (model.getFilter().getReportingMode() == ReportingMode.TRANSPORTATION) {
      TransportationFilter f = ((TransportationFilter) model.getFilter());
      view.enableOptions(model.getSelectedContract() != null);
      view.setContractValid(true);
      view.enablePrinting(model.getSelectedContract() != null);
    } else {
      if (data == null) {
        view.enableComplete(false);
        view.enableOptions(false);
        view.enablePrinting(false);
        view.enableNavi(false);
      } else {
        // options & printing don't need async loading
        view.enableOptions(true);
        // Printing needs a contract type and a READY, CLOSED or LOCKED state.
        view.enablePrinting(model.getSelectedContract().getContractType() != null && (model.getSelectedContract().getContractState() == ContractState.READY
                || model.getSelectedContract().getContractState() == ContractState.CLOSED || model.getSelectedContract().getContractState() == ContractState.LOCKED));
        // validation decides whether the contract can be completed
        new StandardValidation(context) {
          @Override
          protected void onPostExecute(ValidationResult result) {
            // The result can arrive after onDestroyView, hence the null check on view.
            if (view != null) {
              view.setContractValid(result.isValid());
              view.enableComplete((model.getSelectedContract() != null) && (result.isValid() || result.getMessage().length() > 1));
            }
          }
        }.execute(model.getSelectedContract());
      }
    }
  }

  protected void copyContract() {
    // starts a new contract with type and partner of the selected contract
    if (model != null && model.getSelectedContract() != null && model.getSelectedContract().getContractType().getReportType() == ReportType.STANDARD) {

      if (model.getAvailableTypes() == null) {
        AcoLog.w(TAG, "no Types");
        return;
      }
      if (model.getBusiness() == null) {
        AcoLog.w(TAG, "no Business");
        return;
      }

      String partnerId;
      String contractType;
      View anchor = view.findViewById(R.id.contractList_filter);
      Uri templateUri;
      // Partner, type and template URI are read before nothingSelected below clears the model's
      // selected contract.
      partnerId = model.getSelectedContract().getPartnerId();
      contractType = model.getSelectedContract().getContractType().getContractTypeId();
      templateUri = model.getSelectedContract().getContractUri();

      if (isActive) {
        view.collapseGroups();
      }
      nothingSelected();

      // The new contract's date is the filter's day in standard mode or a transportation DAY view;
      // otherwise it stays null.
      Date forDate = null;
      if (model.getFilter().getReportingMode() == ReportingMode.STANDARD) {
        forDate = ((StandardFilter) model.getFilter()).getDate();
      } else if (((TransportationFilter) model.getFilter()).getFilterOn() == FilterOn.DAY) {
        forDate = ((TransportationFilter) model.getFilter()).getDate();
      }
      newContractWf = new ContractCreationController(fragment, anchor, contractType, model.getFilter().getReportingMode(), forDate, model.getAvailableTypes(), model.getBusiness(), partnerId, templateUri);

      // Starts the workflow; its later steps come back through the default branch of
      // onActivityResult.
      newContractWf.nextStep();
    }
  }

  /**
   * Starts a contract creation workflow without a template. It reuses the partner of the current
   * selection, if any, and takes the contract type and date from the filter. In standard mode the
   * type may be null when the filter covers all types.
   */
  protected void newContract() {
    if (model.getAvailableTypes() == null) {
      AcoLog.w(TAG, "no Types");
      return;
    }
    if (model.getBusiness() == null) {
      AcoLog.w(TAG, "no Business");
      return;
    }

    String partnerId = null;
    String contractType = null;
    Uri templateUri = null;
    Date forDate = null;
    View anchor = view.findViewById(R.id.contractList_filter);
    if (model.getSelectedContract() != null) {
      // Read before nothingSelected clears the model's selection.
      partnerId = model.getSelectedContract().getPartnerId();
    }
    if (isActive) {
      view.collapseGroups();
    }
    nothingSelected();

    if (model.getFilter().getReportingMode() == ReportingMode.STANDARD) {
      StandardFilter filter = (StandardFilter) model.getFilter();
      contractType = filter.getContractTypeId();
      forDate = filter.getDate();
    } else {
      TransportationFilter filter = (TransportationFilter) model.getFilter();
      if (filter.getFilterOn() == FilterOn.DAY) {
        forDate = filter.getDate();
      }
    }

    newContractWf = new ContractCreationController(fragment, anchor, contractType, model.getFilter().getReportingMode(), forDate, model.getAvailableTypes(), model.getBusiness(), partnerId, templateUri);

    newContractWf.nextStep();
  }

  /**
   * In transportation mode it opens CloseRepositoryActivity for the whole group. In standard mode
   * it validates the selected contract asynchronously and then either closes it through the
   * provider or asks for a signature first.
   */
  protected void completeContract() {
    if (model.getFilter().getReportingMode() == ReportingMode.TRANSPORTATION) {
      Intent complete = new Intent(context, CloseRepositoryActivity.class);
      fragment.startActivityForResult(complete, CLOSE_REPOSITORY);
    } else {

      if (model.getSelectedContract() == null) {
        AcoLog.w(TAG, "selecte contract was null");
        return;
      }
      ReportType reportType = model.getSelectedContract().getContractType().getReportType();

      ConfigData signature = model.getSelectedContract().getConfigValues().getWithEditor(ConfigEditor.SIGNATURE_IMG);
      ConfigData signatureTime = model.getSelectedContract().getConfigValues().getWithEditor(ConfigEditor.SIGNATURE_TIME);
      ConfigData signatureSigner = model.getSelectedContract().getConfigValues().getWithEditor(ConfigEditor.SIGNATURE_SIGNER);
      ConfigData gpsLatitude = model.getSelectedContract().getConfigValues().getWithEditor(ConfigEditor.GPS_LATITUDE);
      ConfigData gpsLongitude = model.getSelectedContract().getConfigValues().getWithEditor(ConfigEditor.GPS_LONGITUDE);

      boolean canSign = gpsLatitude != null && gpsLongitude != null && gpsLatitude.isInput(reportType) && (gpsLongitude.isInput(reportType));

      new StandardValidation(context) {
        @Override
        protected void onPostExecute(ValidationResult result) {
          // onDestroy may have cleared context before the validation result arrives.
          if (ContractListController.this.context == null) {
            AcoLog.w(TAG, "context was null");
            return;
          }
          if (result.isValid() && model.getSelectedContract() != null) {
            // A signature is needed when the SIGNATURE_IMG config is REQUIRED. When that config
            // exists but is not required, the provider's checkSignatureRequired call decides; with
            // no such config, none is needed.
            boolean needSignature = signature != null && signature.getNeed() == Need.REQUIRED;
            if (!needSignature && signature != null && signature.getNeed() != Need.REQUIRED) {
              Bundle extras = new Bundle();
              extras.putParcelable("uri", model.getSelectedContract().getContractUri());
              needSignature =
                      ContractListController.this.context.getContentResolver().call(model.getSelectedContract().getContractUri(), "checkSignatureRequired", null, extras).getBoolean("needsSignature");
            }
            if (!needSignature) {
              ReportType reportType = model.getSelectedContract().getContractType().getReportType();
              Bundle extras = new Bundle();
              extras.putParcelable("uri", model.getSelectedContract().getContractUri());
              // The provider's "close" call closes the contract, and the selection is cleared
              // afterwards.
              ContractListController.this.context.getContentResolver().call(model.getSelectedContract().getContractUri(), "close", null, extras);
              if (isActive) {
                view.collapseGroups();
              }
              nothingSelected();
            } else {
              // The contract URI goes to the signature activity under EXTRA_OUTPUT; its
              // CAPTURE_SIGNATURE result clears the selection.
              Intent sign = new Intent(Intent.ACTION_VIEW, Contacts.Contact.CONTENT_URI, ContractListController.this.context, CaptureSignatureActivity.class);
              sign.putExtra(MediaStore.EXTRA_OUTPUT, model.getSelectedContract().getContractUri());
              fragment.startActivityForResult(sign, CAPTURE_SIGNATURE);
            }
          } else if (result.getMessage().length() > 1) {
            AlertDialog.Builder builder = new MdcAlertDialogBuilder(ContractListController.this.context);
            builder.setTitle(R.string.title_contract_error);
            builder.setMessage(result.getMessage());
            builder.setNegativeButton(R.string.close, null);
            builder.show();
          }
        }
      }.execute(model.getSelectedContract());
    }
  }

  /**
   * Recomputes the popup's item states on every show from the selected contract and the filter
   * mode.
   */
  protected void contractOptions(View anchor) {
    boolean canDelete, canCopyContract, canDrawSketch, canTakePicture, debug, canEdit;
    ContractData contract = model.getSelectedContract();
    // Editing requires OPEN or READY and a sync state other than REJECTED.
    canEdit = contract != null && (contract.getContractState() == ContractState.OPEN || contract.getContractState() == ContractState.READY)
            && contract.getSyncState() != SyncState.REJECTED;
    // A REJECTED contract can always be deleted. An OPEN or READY standard contract can be deleted
    // only while it has no positions (the query returns no first row). A transportation contract
    // can be deleted unless it is a scheduled load or unload. Anything else cannot.
    if (contract != null && (contract.getSyncState() == SyncState.REJECTED)) {
      canDelete = true;
    } else if (contract != null && (contract.getContractState() == ContractState.OPEN || contract.getContractState() == ContractState.READY)) {
      if (ReportingMode.fromReportType(contract.getContractType().getReportType()) != ReportingMode.TRANSPORTATION) {
        Uri qu = Contracts.Position.contentUri(contract.getContractUri());
        Cursor positions = null;
        try {
          positions = context.getContentResolver().query(qu, new String[]{"_id"}, null, null, null);
          canDelete = !positions.moveToFirst();
        } finally {
          try {
            positions.close();
          } catch (Exception e) {
            // too bad
          }
        }
      } else
        canDelete = contract.getContractType().getReportType() != ReportType.SCHEDULED_TRANSPORTATION_LOAD && contract.getContractType().getReportType() != ReportType.SCHEDULED_TRANSPORTATION_UNLOAD;

    } else
      canDelete = false;

    // Copy is hidden in transportation mode and for types with shortened position creation; with
    // nothing selected the item stays visible but disabled.
    canCopyContract =
            model.getFilter().getReportingMode() != ReportingMode.TRANSPORTATION && (contract == null || !contract.getContractType().isShortenedPositionCreation());
    debug = false;

    // Sketch and photo need mounted storage plus the matching add-on on the contract type, and are
    // only enabled for editable contracts.
    canDrawSketch = storageAvailable && contract != null && contract.getContractType().getAddOns().contains(ReportingAddOn.DRAW_SKETCH);
    canTakePicture = storageAvailable && contract != null && contract.getContractType().getAddOns().contains(ReportingAddOn.TAKE_PICTURE);

    Menu menu = getContractActionsPopup(anchor).getMenu();
    menu.findItem(R.id.menuitem_delete).setEnabled(canDelete);
    MenuItem debugItem = menu.findItem(R.id.menuitem_debug);
    debugItem.setVisible(debug);
    debugItem.setEnabled(canEdit);

    MenuItem deleteRoute = menu.findItem(R.id.menuitem_delete_route);
    deleteRoute.setVisible(model.getFilter().getReportingMode() == ReportingMode.TRANSPORTATION);
    deleteRoute.setEnabled(contract != null && contract.getRouteId() != null && canEdit);
    MenuItem reopenContract = menu.findItem(R.id.menuitem_reopen_contract);
    // Reopen needs a CLOSED, non-rejected contract whose type is neither CREDIT_CUSTOMER nor
    // INVOICE; it is shown only outside transportation mode and for types that allow reopening.
    reopenContract.setEnabled(contract != null && contract.getContractState() == ContractState.CLOSED
            && contract.getSyncState() != SyncState.REJECTED
            && contract.getContractType().getContractTypeType() != ContractType.CREDIT_CUSTOMER
            && contract.getContractType().getContractTypeType() != ContractType.INVOICE);
    reopenContract.setVisible(contract != null && contract.getContractType().canReopenReport() && model.getFilter().getReportingMode() != ReportingMode.TRANSPORTATION);
    MenuItem reopenTransport = menu.findItem(R.id.menuitem_reopen_transport);
    if (model.getFilter().getReportingMode() == ReportingMode.TRANSPORTATION) {
      reopenTransport.setVisible(true);
      TransportationFilter f = (TransportationFilter) (model.getFilter());
      // Reopening a transport is possible only in a group view whose group is marked closed.
      reopenTransport.setEnabled(f.getFilterOn() == FilterOn.GROUP && f.isTransportationGroupClosed());
    } else {
      reopenTransport.setVisible(false);
      reopenTransport.setEnabled(false);
    }
    MenuItem copyItem = menu.findItem(R.id.menuitem_copy_contract);
    copyItem.setVisible(canCopyContract);
    copyItem.setEnabled(contract != null && contract.getContractType().getReportType() == ReportType.STANDARD);
    MenuItem sketch = menu.findItem(R.id.menuitem_sketch);
    sketch.setVisible(canDrawSketch);
    sketch.setEnabled(canEdit);
    MenuItem picture = menu.findItem(R.id.menuitem_photo);
    picture.setVisible(canTakePicture);
    picture.setEnabled(canEdit);

    getContractActionsPopup(anchor).show();
  }

  /**
   * Creates the popup once and reuses it, so the anchor passed on the first call stays the anchor
   * for every later show.
   */
  private PopupMenu getContractActionsPopup(View anchor) {
    if (contractActionsPopup == null) {
      contractActionsPopup = new PopupMenu(context, anchor);
      contractActionsPopup.inflate(R.menu.contract_actions);
      contractActionsPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
          switch (menuItem.getItemId()) {
            case R.id.menuitem_delete:
              if (model.getSelectedContract() == null) {
                return false;
              }
              Bundle extras = new Bundle();
              extras.putParcelable("uri", model.getSelectedContract().getContractUri());
              // Deletion goes through the content resolver and is followed by a collapse and a
              // cleared selection.
              context.getContentResolver().delete(model.getSelectedContract().getContractUri(), null, null);
              view.collapseGroups();
              nothingSelected();
              return true;
            case R.id.menuitem_debug:
              new TestDataGenerator(model.getSelectedContract().getContractUri(), context).execute();
              return true;
            case R.id.menuitem_delete_route:
              if (model.getSelectedContract() != null && model.getSelectedContract().getRouteId() != null) {
                boolean hasClosed = false;
                Set<Uri> contracts = new HashSet<>();
                // Collects every non-canceled contract of the selected route. The first one that
                // is not OPEN stops the scan and blocks the delete, so the confirmation is only
                // offered when the whole route is still open.
                try (Cursor c = context.getContentResolver().query(Contracts.Contract.CONTENT_URI, new String[]{"_id", "contractState"}, "routeId = ? AND contractState <> ?", new String[]{model.getSelectedContract().getRouteId(), Integer.toString(ContractState.CANCELED.ordinal())}, null)) {
                  while (c.moveToNext()) {
                    if (c.getInt(1) != ContractState.OPEN.ordinal()) {
                      hasClosed = true;
                      break;
                    }
                    contracts.add(ContentUris.withAppendedId(Contracts.Contract.CONTENT_URI, c.getLong(0)));
                  }
                }
                AlertDialog.Builder builder = new MdcAlertDialogBuilder(context);
                if (!hasClosed) {
                  builder.setMessage(Html.fromHtml(context.getResources().getString(R.string.delete_route_confirmation, model.getSelectedContract().getRouteName(), contracts.size())));
                  builder.setTitle(R.string.title_confirm);
                  // Confirming deletes each collected contract, then makes the order group with
                  // the route's server id visible again and sets its planned execution to now.
                  builder.setPositiveButton(R.string.ok, (dialog, button) -> {
                    dialog.dismiss();
                    for (Uri uri : contracts) {
                      context.getContentResolver().delete(uri, null, null);
                    }
                    // set order group visible again:
                    ContentValues values = new ContentValues();
                    values.put("hidden", 0);
                    values.put("plannedExecutionAt", System.currentTimeMillis());
                    context.getContentResolver().update(Configuration.OrderGroup.CONTENT_URI, values, "serverId = ?", new String[]{model.getSelectedContract().getRouteId()});
                  });
                  builder.setNegativeButton(R.string.cancel, (dialog, button) -> dialog.dismiss());
                } else {
                  builder.setMessage(Html.fromHtml(context.getResources().getString(R.string.transport_is_closed)));
                  builder.setTitle(R.string.transport_is_closed);
                  builder.setPositiveButton(R.string.ok, (dialog, button) -> dialog.dismiss());
                }
                builder.show();
                return true;
              }
              return false;
            case R.id.menuitem_photo:
              if (model.getSelectedContract() == null) {
                return false;
              } else if (model.getSelectedContract().getPictures().length >= 20) {
                AlertDialog.Builder b = new AlertDialog.Builder(context);
                b.setMessage(R.string.too_many_pictures);
                b.setPositiveButton(R.string.ok, (dialog, button) -> dialog.dismiss());
                b.show();
                return false;
              }
              if (pictureTempFile != null) {
                // Removes any image left from an earlier capture before the camera writes the new
                // one.
                pictureTempFile.delete();
              }

              // The authority string must match the FileProvider declared in the app manifest, or
              // getUriForFile throws.
              Uri capurtureFile = FileProvider.getUriForFile(context, "ch.torsatec.mdc.files", pictureTempFile);
              Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
              cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capurtureFile);
              cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              // Every activity that can handle the capture intent is granted read and write access
              // to the file URI, because the camera app writes the image into it.
              for (ResolveInfo info : context.getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
                String name = info.activityInfo.packageName;
                context.grantUriPermission(name, capurtureFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
              }
              // Remembers which contract the photo belongs to, for the TAKE_PICTURE result.
              subActivityContext = new Bundle();
              subActivityContext.putParcelable("contractUri", model.getSelectedContract().getContractUri());
              fragment.startActivityForResult(cameraIntent, TAKE_PICTURE);
              return true;
            case R.id.menuitem_reopen_contract:
              if (model.getSelectedContract() == null) {
                return false;
              }
              Bundle extras2 = new Bundle();
              extras2.putParcelable("uri", model.getSelectedContract().getContractUri());
              // Reopening is done by the provider's "reopen" call; list and detail update through
              // the content observer.
              context.getContentResolver().call(model.getSelectedContract().getContractUri(), "reopen", null, extras2);
              return true;
            case R.id.menuitem_reopen_transport:
              if (model.getFilter().getReportingMode() == ReportingMode.TRANSPORTATION) {
                TransportationFilter f = (TransportationFilter) (model.getFilter());
                if (f.getFilterOn() == FilterOn.GROUP && f.isTransportationGroupClosed()) {
                  // The task returns the group's new title, or null on failure. On success the
                  // filter copy is renamed and marked open, and setFilter reloads the list.
                  new ReopenRepositoryTask(context) {
                    @Override
                    protected void onPostExecute(String newTitle) {
                      if (newTitle != null) {
                        TransportationFilter newFilter = new TransportationFilter(f.asBundle());
                        newFilter.setTransportationGroupName(newTitle);
                        newFilter.setTransportationGroupClosed(false);
                        setFilter(newFilter.asBundle());
                      }
                    }
                  }.execute(f.getTransportationGroupId());
                }
              }
              return true;
            case R.id.menuitem_copy_contract:
              copyContract();
              return true;
            case R.id.menuitem_sketch:
              if (model.getSelectedContract() == null) {
                return false;
              } else if (model.getSelectedContract().getPictures().length >= 20) {
                AlertDialog.Builder b = new AlertDialog.Builder(context);
                b.setMessage(R.string.too_many_pictures);
                b.setPositiveButton(R.string.ok, (dialog, button) -> dialog.dismiss());
                b.show();
                return false;
              }
              // The sketch activity is started without a result; its changes reach this controller
              // through the content observer.
              Intent drawNew =
                      new Intent("torsatec.DrawSketch.New", (model.getSelectedContract()).getContractUri(), ContractListController.this.context, DrawSketchActivity.class);
              context.startActivity(drawNew);
              return true;
            default:
              return false;
          }
        }
      });
    }
    return contractActionsPopup;
  }

  /**
   * Chooses the print task by the type's contract type: a receipt for CREDIT_CUSTOMER and INVOICE,
   * a delivery slip for DELIVERY_ADVICE, and nothing for any other type.
   */
  protected void printContract() {
    if (model.getSelectedContract() != null) {
      ContractTypeData type = model.getSelectedContract().getContractType();
      switch (type.getContractTypeType()) {
        case CREDIT_CUSTOMER:
        case INVOICE:
          new PrintReceiptTask(context).execute(model.getSelectedContract().getContractUri());
          break;
        case DELIVERY_ADVICE:
          new PrintDeliverySlipTask(context).execute(model.getSelectedContract().getContractUri());
          break;
        default:
          // nothing
          break;
      }
    }
  }

  protected void startNavigation() {
    ContractData c = model.getSelectedContract();
    if (c != null) {
      double[] latitude = c.getLatitude();
      double[] longitude = c.getLongitude();
      // Coordinates are preferred; the partner address is only used when no coordinates exist.
      if (Navigator.hasCoordinates(longitude, latitude)) {
        navigator.startNavigation(longitude, latitude, c.getPartnerName());
      } else if (c.getPartnerAddress() != null) {
        navigator.startNavigation(c.getPartnerAddress());
      }
    }
  }

  /**
   * The adapter's group at this position is a cursor on that row, from which _id and serverId are
   * read. The selection is broadcast with the contract URI, the full contract loads
   * asynchronously, and the server id is kept for reloads.
   */
  protected void groupExpanded(int groupPosition) {
    AcoLog.d(TAG, "group expanded " + groupPosition);

    if (context == null) {
      return;
    }

    Cursor child = (Cursor) listAdapter.getGroup(groupPosition);
    long contractId = child.getLong(COL_ID);
    String serverId = child.getString(COL_SERVER_ID);
    Uri contractUri = ContentUris.withAppendedId(Contracts.Contract.CONTENT_URI, contractId);
    Intent broadcast = new Intent("ch.torsatec.mdc.contractSelected", contractUri);
    try {
      context.sendBroadcast(broadcast);
    } catch (Exception e) {
      AcoLog.w(TAG, "fail", e);
    }
    loadContractData(contractUri);
    view.updatePositionIndicator(groupPosition);
    view.enableNavRight(true);
    selectedContractId = serverId;
  }

  /**
   * Clears the selection like nothingSelected but without the isActive guard around the view
   * calls, and also disables the navigate-right control.
   */
  protected void groupCollapsed() {
    Uri contractUri = ContentUris.withAppendedId(Contracts.Contract.CONTENT_URI, 0);
    Intent broadcast = new Intent("ch.torsatec.mdc.contractSelected", contractUri);
    context.sendBroadcast(broadcast);
    AcoLog.d(TAG, "nothingSelected broadcasted");
    model.setSelectedContract(null);
    refreshSelectedContract();
    selectedContractId = null;
    view.clearPositionIndicator();
    view.enableNavRight(false);
  }

  /**
   * Switches on the "mode" value stored in the message data, which every sender sets equal to the
   * message code.
   */
  class RefreshHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      int mode = msg.getData().getInt("mode");
      switch (mode) {
        case 1:
          AcoLog.d(TAG, "handle refresh");
          if (model.getSelectedContract() != null) {
            // Reloads from the model's current contract URI at handling time, so a selection
            // changed during the delay is the one that gets reloaded.
            loadContractData(model.getSelectedContract().getContractUri());
          } else {
            AcoLog.d(TAG, "contract was null");
          }
          break;
        case 2:
          AcoLog.d(TAG, "handle open contracts");
          try {
            LoaderManager mgr = fragment.getLoaderManager();
            // Destroying before initLoader forces a new loader and a fresh query; initLoader alone
            // would reuse an existing loader and its old result.
            mgr.destroyLoader(OPEN_CONTRACT_LOADER);
            mgr.initLoader(OPEN_CONTRACT_LOADER, new Bundle(), ContractListController.this).forceLoad();
          } catch (Exception e) {
            AcoLog.w(TAG, "recreate loader failed", e);
          }
          break;
      }
    }
  }

  @Override
  public ExpandableListAdapter getListAdapter() {
    // Null until onCreateView has created the adapter.
    return listAdapter;
  }

  protected void navRight() {
    // Only broadcasts the swipe request; the receivers decide what to do with it.
    Intent swipe = new Intent("ch.torsatec.reporting.swipeToPos");
    context.sendBroadcast(swipe);
  }

}
