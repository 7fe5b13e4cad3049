/*
 * Connects a position detail view to the content provider. Each edit from the view is written at
 * once to the position row or to one of its config value rows, and for many fields the provider is
 * then asked to recalculate the position quantity. Fields edited on another screen work in two
 * steps: a click method stores the target URIs in subActivityContext and starts that screen, and
 * onActivityResult later reads those URIs back to write the returned values. The owning activity
 * or fragment must forward onStart, onStop, onActivityResult and onSaveInstanceState to this
 * controller. Refresh, scale weights and barcode reads reach the view only after createView has
 * built it.
 */
package ch.torsatec.mdc.reporting.position;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import ch.torsatec.mdc.common.activity.CounterActivity;
import ch.torsatec.mdc.common.activity.StopWatchActivity;
import ch.torsatec.mdc.common.activity.Summ1DActivity;
import ch.torsatec.mdc.common.activity.Summ2DActivity;
import ch.torsatec.mdc.common.keyboard.MdcKeyboard;
import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.IScanCallback;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.config.NumberPrefixes;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.CreatePositionsWithProductreferenceTask;
import ch.torsatec.mdc.reporting.EditCommentActivity;
import ch.torsatec.mdc.reporting.EditSimpleTextActivity;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.listviews.ContactSelection;
import ch.torsatec.mdc.reporting.listviews.ProductSelection;
import ch.torsatec.mdc.reporting.listviews.ProductSelectionMulti;
import ch.torsatec.mdc.reporting.scale.trucks.JaboCompleteWeightingActivity;
import ch.torsatec.mdc.reporting.scanner.ScannerHelper;
import ch.torsatec.mdc.reporting.scanner.cache.BarcodeCache;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.NumberType;
import net.welvobex.model.admin1.cci.EditMask;
import net.welvobex.model.interface1.cci.DataType;

/**
 * Controller behind the position detail view. It writes every edit to the content provider at
 * once, opens the picker and editor screens, and keeps in subActivityContext the URIs a result
 * will need when it comes back.
 */
public class PositionDetailController implements IScanCallback {
  private static final String TAG = PositionDetailController.class.getSimpleName();
  /**
   * Request codes for the sub-activities started below. Each click method pairs one of them with
   * the keys it puts into subActivityContext, and the matching case in onActivityResult reads
   * exactly those keys back.
   */
  private static final int EDIT_PRODUCT_NUMBER = 1512;
  private static final int EDIT_SIMPLE_TEXT = 1511;
  private static final int STOP_WATCH1 = 1503;
  private static final int STOP_WATCH2 = 1504;
  private static final int SUMM2D = 1505;
  private static final int SUMM1D = 1506;
  private static final int COUNTER1 = 1507;
  private static final int COUNTER2 = 1508;
  private static final int COUNTER3 = 1510;
  private static final int PICK_PRODUCT = 1500;
  private static final int PICK_EMPLOYEE = 1501;
  private static final int EDIT_COMMENT = 1502;
  private static final int EDIT_NAME_FIELD = 1513;

  /**
   * All request codes must stay distinct, because onActivityResult chooses its branch by
   * requestCode alone.
   */
  private static final int PICK_PRODUCTREFERENCE = 1509;

  /**
   * Used only by productAClick. Its result arrives as the returned intent's data URI, not as a
   * "uris" array like the multi-selection pickers.
   */
  private static final int PICK_PRODUCTA = 1514;


  /**
   * Bundle key used both to save and to restore subActivityContext. onSaveInstanceState and both
   * constructors must use the same key, or a pending result is lost when the activity is
   * recreated.
   */
  private static final String SUB_ACTIVIT_CONTEXT_KEY = "positionDetail.subActivityContext";
  /**
   * Activity used for the content resolver, resources, broadcasts and receiver registration. In
   * fragment mode it is taken from the fragment once, at construction, and never refreshed.
   */
  private final Activity context;
  /**
   * Null when the controller was built for an activity. When set, every sub-activity is started
   * through it, so that the fragment's onActivityResult is the one that fires.
   */
  private final Fragment fragment;
  private final PositionModel model;
  /**
   * Stays null until createView runs. The scale receiver, refresh and onBarcodeRead all check for
   * null and then do nothing.
   */
  protected PositionDetailView detailView;
  /**
   * Set just before a sub-activity is started and read when its result arrives. While it is null,
   * onActivityResult drops every result, so a screen opened with it null (for example a read-only
   * employee view) never writes anything back.
   */
  Bundle subActivityContext;
  /**
   * A plain list with no duplicate check, so a listener added twice is told twice. It is never
   * null, so firing with no listeners does nothing.
   */
  private List<UpdateListener> updateListeners = new ArrayList<>();
  /**
   * URI of the position shown at the last refresh, or null. Only refresh reads and writes it.
   */
  private Uri lastSelection = null;

  /**
   * Receives scale readings. A missing "currentWeight" extra counts as 0.0.
   */
  BroadcastReceiver scaleEventReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Read before the action check. For any other action the value is simply not used.
      final double weight = intent.getDoubleExtra("currentWeight", 0.0);
      // Only the weight action is handled, and only while a view exists to show it.
      if ("ch.torsatec.mdc.reporting.Scale.weight".equals(intent.getAction())) {
        if (detailView != null) {
          // Keeps the view update on the UI thread.
          PositionDetailController.this.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // weight is final so the Runnable can capture it and deliver it later on the UI
              // thread.
              detailView.updateWeight(weight);
            }
          });
        }
      }
    }
  };

  /**
   * Told after a field has been written. Pseudo-fields that are not config values, such as
   * quantity and price, use names starting with "--".
   */
  protected interface UpdateListener {
    /**
     * fieldName is a config data name or one of the "--" pseudo-names, and editor is null for the
     * pseudo-fields. value is the value just written, which may be null when a field was cleared.
     */
    void onFieldUpdated(String fieldName, ConfigEditor editor, Object value);
  }

  /**
   * For use directly in an activity: results come back through the activity and sub-activities are
   * started from it.
   */
  public PositionDetailController(PositionModel model, Activity c, Bundle savedInstanceState) {
    this.context = c;
    this.fragment = null;
    this.model = model;
    // On a first start there is nothing to restore, so subActivityContext stays null. After
    // recreation, the bundle saved by onSaveInstanceState is taken back, and it may itself be
    // null.
    if (savedInstanceState != null) {
      subActivityContext = savedInstanceState.getBundle(SUB_ACTIVIT_CONTEXT_KEY);
    }

  }

  /**
   * For use in a fragment: sub-activities are started through the fragment so that the fragment
   * receives their results.
   */
  public PositionDetailController(PositionModel model, Fragment f, Bundle savedInstanceState) {
    // getActivity is read once here, so the fragment must already be attached. A detached fragment
    // would leave context null for the whole lifetime of the controller.
    this.context = f.getActivity();
    this.fragment = f;
    this.model = model;
    if (savedInstanceState != null) {
      subActivityContext = savedInstanceState.getBundle(SUB_ACTIVIT_CONTEXT_KEY);
    }

  }

  /**
   * Returned as a plain View so callers can attach it. It is null before createView.
   */
  protected View getView() {
    return detailView;
  }

  //--------------------------------------------------
  public PositionDetailView createView(long positionId, MdcKeyboard keyboard) {
    // An existing view is reused. It is cleared and re-initialised only when a different position
    // is requested.
    if (detailView != null) {
      // Detail-View vorhanden
      if (detailView.getPositionId() != positionId)
      // andere Position selektiert
      {
        // The old content is cleared first, then the view is filled for the new position with the
        // same controller and keyboard. When the same position is requested again, the view is
        // returned unchanged.
        detailView.clear();
        detailView.init(positionId, this, keyboard);
      }
      return detailView;
    }

    // Inflated without a parent; the caller attaches the view.
    final PositionDetailView newView = (PositionDetailView) context.getLayoutInflater().inflate(R.layout.position_detail,
        null);
    newView.init(positionId, this, keyboard);
    AcoLog.d(TAG, "new detail view created for pos " + positionId);
    // Kept so that later createView calls reuse this instance, and so that the receiver, refresh
    // and barcode forwarding have a target.
    detailView = newView;

    return detailView;
  }

  //--------------------------------------------------
  public void onStart() {
    AcoLog.d(TAG, "onStart");

    // Only a BOESCH scale with a configured device sends weight broadcasts. onStop checks the same
    // two conditions, so that register and unregister stay paired.
    if (Preferences.getScaleType(context) == Preferences.ScaleType.BOESCH) {
      if (Preferences.getScaleDevice(context) != null) {
        // Only the one weight action is added, which matches the check in onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ch.torsatec.mdc.reporting.Scale.weight");
        // From API 33 on, RECEIVER_NOT_EXPORTED keeps apps outside this one from delivering
        // weights to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          context.registerReceiver(scaleEventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
          context.registerReceiver(scaleEventReceiver, filter);
        }

        AcoLog.d(TAG, "scaleEvents registered");
      }
    }
  }

  //--------------------------------------------------
  public void onStop() {
    if (Preferences.getScaleType(context) == Preferences.ScaleType.BOESCH) {
      if (Preferences.getScaleDevice(context) != null) {
        // If the preferences changed between onStart and onStop, the receiver may not be
        // registered. Unregistering it then throws, so the exception is logged and ignored.
        try {
          context.unregisterReceiver(scaleEventReceiver);
          AcoLog.d(TAG, "scaleEvents unregistered");
        } catch (Exception e) {
          AcoLog.d(TAG, "could not unregister ScaleEvents", e);
        }
      }
    }

  }


  //--------------------------------------------------
  public void refresh() {
    if (detailView != null) {
      // createNew is true when there was no earlier selection, there is no current one, or the
      // selected position URI has changed. The view can then rebuild itself, instead of only
      // updating, when the position changes.
      boolean createNew = (lastSelection == null ||
          model.getSelectedPosition() == null ||
          !model.getSelectedPosition().getPositionUri().equals(lastSelection));

      // Example: on the first refresh lastSelection is null, so createNew is true. Refreshing the
      // same position URI again gives false, and selecting another position gives true.
      detailView.refresh(model.getContract(), model.getSelectedPosition(), createNew);
      // Remembered so the next refresh can tell whether the selection changed.
      lastSelection = (model.getSelectedPosition() == null ? null : model.getSelectedPosition().getPositionUri());
    }
  }


  //--------------------------------------------------
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed sub-activities change nothing.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    // No context means there is no target URI to write to, for example after a read-only view.
    if (subActivityContext == null) {
      AcoLog.w(TAG, "subActivityContext was null");
      return;
    }

    // Each case reads the keys its click method stored, and the key names must match exactly. A
    // request code with no case writes nothing.
    switch (requestCode) {
      // The first chosen product replaces the product of the current position. Every further
      // product gets a new position in the same contract. An empty selection writes nothing.
      case PICK_PRODUCT: {
        Uri contractUri = subActivityContext.getParcelable("contractUri");
        Uri posUri = subActivityContext.getParcelable("positionUri");
        // Cleared before the writes, so a second result for the same request is dropped by the
        // null check above.
        subActivityContext = null;
        // data is used without a null check, so a picker that returns RESULT_OK is expected to
        // return its extras.
        Bundle b = data.getExtras();
        // The multi-selection picker returns the chosen product URIs under "uris", in the order of
        // the array.
        Parcelable[] productUris = b.getParcelableArray("uris");
        int start = 0;
        if (productUris.length > 0) {
          // first
          ContentValues cv = new ContentValues();
          // The server id is the last path segment of the product URI, the same form that
          // productClick builds with Uri.withAppendedPath.
          String serverId = ((Uri) productUris[0]).getLastPathSegment();
          cv.put("productId", serverId);
          // Setting the product ends the pending-choice state and unlinks the position from any
          // order position.
          cv.put("positionState", Contracts.Position.PositionState.OPEN.ordinal());
          cv.putNull("orderPositionId");

          // Produkt setzen
          context.getContentResolver().update(posUri, cv, null, null);

          // Only the first product is reported to listeners. The extra positions below are
          // inserted without any notification.
          fireUpdateListeners("--product", null, serverId);

          Bundle extra = new Bundle();
          extra.putParcelable("uri", posUri);
          // Runs only after the product has been stored, so that the provider sees the new product
          // when it adds the related positions.
          context.getContentResolver().call(posUri, "addRelatedPositions", null,
              extra);

        }
        // start is 0 here, so this loop covers products 2..n, each inserted as a new position.
        for (int p = start + 1; p < productUris.length; p++) {
          String serverId = ((Uri) productUris[p]).getLastPathSegment();

          ContentValues cv = new ContentValues();
          cv.put("productId", serverId);
          // Each insert carries only productId. The provider returns the new position's URI, which
          // then gets its own addRelatedPositions call.
          Uri newPosUri = context.getContentResolver().insert(Contracts.Position.contentUri(contractUri), cv);

          Bundle extra = new Bundle();
          extra.putParcelable("uri", newPosUri);
          context.getContentResolver().call(newPosUri, "addRelatedPositions",
              null, extra);
        }

      }
      break;

      case PICK_EMPLOYEE: {
        ContentValues cv = new ContentValues();
        // The contact picker returns the chosen contact's server id, which is stored as the config
        // string.
        cv.put("stringValue", data.getStringExtra("serverId"));
        Uri configUri = subActivityContext.getParcelable("configUri");
        subActivityContext = null;
        context.getContentResolver().update(configUri, cv, null, null);
      }
      break;
      case EDIT_COMMENT: {
        ContentValues cv = new ContentValues();
        // The comment editor returns its text under "comment", the same key that textFieldClick
        // used to hand over the old text.
        cv.put("stringValue", data.getExtras().getString("comment"));
        Uri configUri = subActivityContext.getParcelable("configUri");
        subActivityContext = null;
        context.getContentResolver().update(configUri, cv, null, null);
      }
      break;
      case EDIT_SIMPLE_TEXT: {
        ContentValues cv = new ContentValues();
        // Result of simpleTextFieldClick. The edited text comes back under "text", the key used to
        // pass it in.
        cv.put("stringValue", data.getExtras().getString("text"));
        Uri configUri = subActivityContext.getParcelable("configUri");
        subActivityContext = null;
        context.getContentResolver().update(configUri, cv, null, null);
      }
      break;
      // The stored prefix decides which number format is used to normalise the typed text.
      case EDIT_PRODUCT_NUMBER:
        // The prefix is the one productNumberFieldClick used to format the value for editing, so
        // the text is normalised against the same product spec.
        updateCatalogProductNumber(data.getExtras().getString("text"),
            subActivityContext.getString("prefix"),
            (Uri) subActivityContext.getParcelable("configUri"));
        break;
      case EDIT_NAME_FIELD: {
        ContentValues cv = new ContentValues();
        // The edited name goes into the position row's productName column, not into a config
        // value, and no listener is told.
        cv.put("productName", data.getExtras().getString("text"));
        Uri posUri = subActivityContext.getParcelable("posUri");
        context.getContentResolver().update(posUri, cv, null, null);
      }
      break;
      case STOP_WATCH1: {
        ContentValues cv = new ContentValues();
        // stopWatch1Click stored two targets: the details text config row and the duration config
        // row.
        cv.put("stringValue", data.getExtras().getString("details"));
        Uri configUri = subActivityContext.getParcelable("configDetailsUri");
        context.getContentResolver().update(configUri, cv, null, null);

        cv = new ContentValues();
        // The stopwatch result goes into the duration config value, not into the position
        // quantity. STOP_WATCH2 writes the position quantity instead.
        cv.put("decimalValue", data.getExtras().getDouble("quantity"));
        configUri = subActivityContext.getParcelable("configDurationUri");
        context.getContentResolver().update(configUri, cv, null, null);

        subActivityContext = null;

      }
      break;

      case STOP_WATCH2: {
        ContentValues cv = new ContentValues();
        cv.put("stringValue", data.getExtras().getString("details"));
        Uri configUri = subActivityContext.getParcelable("configDetailsUri");
        context.getContentResolver().update(configUri, cv, null, null);

        cv = new ContentValues();
        // STOP_WATCH2 was started with the position quantity, so the returned quantity replaces it
        // directly.
        cv.put("quantity", data.getExtras().getDouble("quantity"));
        Uri posUri = subActivityContext.getParcelable("positionUri");
        context.getContentResolver().update(posUri, cv, null, null);

        subActivityContext = null;

      }
      break;
      case COUNTER1: {
        ContentValues cv = new ContentValues();
        cv.put("stringValue", data.getExtras().getString("details"));
        Uri configUri = subActivityContext.getParcelable("configDetailsUri");
        context.getContentResolver().update(configUri, cv, null, null);

        cv = new ContentValues();
        // COUNTER1 writes the count as an integer config value and leaves the position quantity
        // untouched. COUNTER2 writes the position quantity instead.
        cv.put("integerValue", data.getExtras().getInt("quantity"));
        configUri = subActivityContext.getParcelable("configCounterUri");
        context.getContentResolver().update(configUri, cv, null, null);

        subActivityContext = null;

      }
      break;
      case COUNTER2: {
        ContentValues cv = new ContentValues();
        cv.put("stringValue", data.getExtras().getString("details"));
        Uri configUri = subActivityContext.getParcelable("configDetailsUri");
        context.getContentResolver().update(configUri, cv, null, null);

        cv = new ContentValues();
        int res = data.getExtras().getInt("quantity");
        // The counter returns an int, and the position quantity column takes a double, so 7 is
        // stored as 7.0.
        cv.put("quantity", Integer.valueOf(res).doubleValue());
        Uri posUri = subActivityContext.getParcelable("positionUri");
        context.getContentResolver().update(posUri, cv, null, null);

        subActivityContext = null;

      }
      break;
      case COUNTER3: {
        ContentValues cv = new ContentValues();
        cv.put("stringValue", data.getExtras().getString("details"));
        Uri configUri = subActivityContext.getParcelable("configDetailsUri");
        context.getContentResolver().update(configUri, cv, null, null);

        cv = new ContentValues();
        cv.put("integerValue", data.getExtras().getInt("quantity"));
        configUri = subActivityContext.getParcelable("configCounterUri");
        context.getContentResolver().update(configUri, cv, null, null);

        // The count is written first, so the recalculation works on the new value.
        Bundle extra = new Bundle();
        extra.putParcelable("uri", model.getSelectedPosition().getPositionUri());
        Uri posUri = subActivityContext.getParcelable("positionUri");
        context.getContentResolver().call(posUri, "recalculateQuantity", null,
            extra);

        subActivityContext = null;
      }
      break;

      case SUMM1D: {
        // SUMM1D and SUMM2D handle their results the same way: the details text goes to the config
        // row and the quantity goes to the position row.
        Uri posUri = subActivityContext.getParcelable("positionUri");
        Uri configUri = subActivityContext.getParcelable("configDetailsUri");

        ContentValues cv = new ContentValues();
        cv.put("stringValue", data.getExtras().getString("details"));
        context.getContentResolver().update(configUri, cv, null, null);

        cv = new ContentValues();
        cv.put("quantity", data.getExtras().getDouble("quantity"));
        context.getContentResolver().update(posUri, cv, null, null);

        subActivityContext = null;

      }

      break;

      case SUMM2D: {
        Uri posUri = subActivityContext.getParcelable("positionUri");
        Uri configUri = subActivityContext.getParcelable("configDetailsUri");

        ContentValues cv = new ContentValues();
        cv.put("stringValue", data.getExtras().getString("details"));
        context.getContentResolver().update(configUri, cv, null, null);

        cv = new ContentValues();
        cv.put("quantity", data.getExtras().getDouble("quantity"));
        context.getContentResolver().update(posUri, cv, null, null);

        subActivityContext = null;

      }

      break;

      case PICK_PRODUCTREFERENCE: {
        Uri contractUri = subActivityContext.getParcelable("contractUri");
        Uri posUri = subActivityContext.getParcelable("positionUri");
        subActivityContext = null;

        // resultCode was already checked on entry.
        if (resultCode != Activity.RESULT_OK) {
          break;
        }
        // With no model or no contract the branch stops after clearing the context, so no
        // positions are created and no broadcast is sent.
        if (model == null || model.getContract() == null) {
          break;
        }

        Bundle b = data.getExtras();
        Parcelable[] productUris = b.getParcelableArray("uris");

        // The picker returns a Parcelable[], which cannot be cast to Uri[] as a whole, so each
        // element is cast into a new Uri array.
        Uri[] newProductUris = new Uri[productUris.length];
        for (int i = 0; i < productUris.length; i++) {

          newProductUris[i] = ((Uri) productUris[i]);
        }
        // Sent with contract id 0 before the positions are created.
        Uri contractUri0 = ContentUris.withAppendedId(Contracts.Contract.CONTENT_URI, 0);
        Intent broadcast = new Intent("ch.torsatec.mdc.collapsePositions", contractUri0);
        context.sendBroadcast(broadcast);

        // The task gets the contract, the position the click came from, and every chosen product
        // URI in the order the picker returned them.
        CreatePositionsWithProductreferenceTask task =
            new CreatePositionsWithProductreferenceTask(context, contractUri,
                posUri,
                newProductUris);

        // Runs on the thread pool rather than on the serial default executor, so the positions are
        // created in the background alongside other tasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


      }
      break;

      case PICK_PRODUCTA: {
        // Read before clearing, as in the other branches.
        Uri configUri = subActivityContext.getParcelable("configUri");
        subActivityContext = null;

        // The picked product comes back as the intent's data URI. Its last path segment is the
        // server id stored in the config value.
        Uri productUri = data.getData();

        String serverId = productUri.getLastPathSegment();

        ContentValues cv = new ContentValues();
        cv.put("stringValue", serverId);
        // Only the config row changes. The position row and the listeners are not touched.
        context.getContentResolver().update(configUri, cv, null, null);
      }
      break;

    }


  }

  //--------------------------------------------------

  protected void updateCatalogProductNumber(String text, String prefixKey, Uri configUri) {
    // The format comes from the prefix's product spec. If it cannot be parsed, the looser mask
    // "{}{}{}" is used instead.
    EditMask mask = null;
    try {
      // Any exception from the spec lookup or from parsing its format lands in the catch below.
      mask =
          new EditMask(NumberPrefixes.getProductSpec(null, prefixKey, context).format,
              NumberType.UNDEFINED);
    } catch (Exception e) {
      AcoLog.w(TAG, "invalid format", e);
      try {
        mask = new EditMask("{}{}{}", NumberType.UNDEFINED);
      } catch (ParseException e1) {
        // nope
      }
    }

    ContentValues cv = new ContentValues();
    // Text that the mask cannot normalise is stored exactly as typed.
    try {
      cv.put("stringValue", mask.normalized(text));
    } catch (ParseException e) {
      cv.put("stringValue", text);
    }
    // The write happens in every case, so an entry that cannot be normalised still replaces the
    // old value.
    context.getContentResolver().update(configUri, cv, null, null);
  }

  //--------------------------------------------------
  protected void worktimeParamsChanged(Date datetime1, Uri configDatetime1Uri,
                                       Date datetime2, Uri configDatetime2Uri,
                                       Integer breakMin, Uri configBreakMinUri) {
    // Without a selected position there is no quantity to recalculate, so nothing is written at
    // all, not even to the given config URIs.
    if (model.getSelectedPosition() == null) {
      return;
    }
    ContentResolver cr = context.getContentResolver();

    ContentValues cv = new ContentValues();
    if (datetime1 != null) {
      // Dates are stored as milliseconds since the epoch from Date.getTime. A null date clears the
      // column instead.
      cv.put("datetimeValue", datetime1.getTime());
    } else {
      cv.putNull("datetimeValue");
    }
    // configDatetime1Uri and configDatetime2Uri are written without a null check, so callers must
    // always pass both.
    cr.update(configDatetime1Uri, cv, null, null);

    cv = new ContentValues();
    if (datetime2 != null) {
      cv.put("datetimeValue", datetime2.getTime());
    } else {
      cv.putNull("datetimeValue");
    }
    cr.update(configDatetime2Uri, cv, null, null);

    // The break-minutes field is optional. Without its URI, only the two datetimes are written.
    if (configBreakMinUri != null) {
      cv = new ContentValues();
      if (breakMin != null) {
        cv.put("integerValue", breakMin);
      } else {
        cv.putNull("integerValue");
      }
      cr.update(configBreakMinUri, cv, null, null);
    }

    // Called after all writes, so the provider recalculates from the new values.
    recalculateQuantityAndRefreshField(cr, model.getSelectedPosition().getPositionUri());
  }

  //--------------------------------------------------
  protected void worktime2ParamsChanged(Date datetime1, Uri configDatetime1Uri,
                                        Date datetime2, Uri configDatetime2Uri,
                                        Integer breakMin, Uri configBreakMinUri,
                                        Integer breakTimeMin, Uri configBreakTimeMinUri) {
    if (model.getSelectedPosition() == null) {
      return;
    }
    ContentResolver cr = context.getContentResolver();

    ContentValues cv = new ContentValues();
    if (datetime1 != null) {
      cv.put("datetimeValue", datetime1.getTime());
    } else {
      cv.putNull("datetimeValue");
    }
    cr.update(configDatetime1Uri, cv, null, null);

    cv = new ContentValues();
    if (datetime2 != null) {
      cv.put("datetimeValue", datetime2.getTime());
    } else {
      cv.putNull("datetimeValue");
    }
    cr.update(configDatetime2Uri, cv, null, null);

    if (configBreakMinUri != null) {
      cv = new ContentValues();
      if (breakMin != null) {
        cv.put("integerValue", breakMin);
      } else {
        cv.putNull("integerValue");
      }
      cr.update(configBreakMinUri, cv, null, null);
    }
    cv = new ContentValues();
    if (breakTimeMin != null) {
      cv.put("integerValue", breakTimeMin);
    } else {
      cv.putNull("integerValue");
    }
    // Unlike configBreakMinUri, this URI has no null check, so it is required whenever
    // worktime2ParamsChanged is called.
    cr.update(configBreakTimeMinUri, cv, null, null);

    recalculateQuantityAndRefreshField(cr, model.getSelectedPosition().getPositionUri());
  }

  /**
   * Asks the provider to recalculate the quantity, then reads the result back so that listeners
   * get the stored value.
   */
  private void recalculateQuantityAndRefreshField(ContentResolver cr, Uri posUri) {
    // The position URI is passed both as the call target and in the "uri" extra, as in most
    // recalculateQuantity calls here.
    Bundle extra = new Bundle();
    extra.putParcelable("uri", posUri);
    cr.call(posUri, "recalculateQuantity", null, extra);

    // The quantity is read back after the call returns, so listeners see the value the provider
    // stored rather than one computed here. It is null if the row or the value is missing.
    fireUpdateListeners("--recalculated-quantity", null, readPositionQuantity(posUri));
  }

  /**
   * Returns null when the query returns no cursor, when there is no row, or when quantity is NULL.
   * A null cursor is allowed here because try-with-resources does not close a null resource.
   */
  private Double readPositionQuantity(Uri posUri) {
    try (final Cursor c = context.getContentResolver().query(posUri, new String[] {"quantity"},
        null, null, null)) {
      if (c != null) {
        if (c.moveToFirst() && !c.isNull(0)) {
          return c.getDouble(0);
        }
      }
    }
    return null;
  }
  //--------------------------------------------------
  // Lohn-Felder
  //--------------------------------------------------
  public void durationParamsChanged(Date datetime1, Uri configDatetime1Uri,
                                    Date datetime2, Uri configDatetime2Uri,
                                    Double duration, Uri configDurationUri
  ) {
    // Writes the two datetimes and the duration. Unlike the worktime methods, it asks for no
    // recalculation and notifies no listener.
    if (model.getSelectedPosition() == null) {
      return;
    }
    ContentResolver cr = context.getContentResolver();

    ContentValues cv = new ContentValues();
    if (datetime1 != null) {
      cv.put("datetimeValue", datetime1.getTime());
    } else {
      cv.putNull("datetimeValue");
    }
    cr.update(configDatetime1Uri, cv, null, null);

    cv = new ContentValues();
    if (datetime2 != null) {
      cv.put("datetimeValue", datetime2.getTime());
    } else {
      cv.putNull("datetimeValue");
    }
    cr.update(configDatetime2Uri, cv, null, null);

    cv = new ContentValues();
    // A null duration clears decimalValue instead of writing a number.
    if (duration != null) {
      cv.put("decimalValue", duration);
    } else {
      cv.putNull("decimalValue");
    }
    cr.update(configDurationUri, cv, null, null);
  }

  //--------------------------------------------------
  // Dosieren-Felder
  //--------------------------------------------------
  public void dosierungParamsChanged(String formula, Uri configFormulaUri,
                                     Double quantity, Uri configQuantityUri,
                                     Double preis, Uri configPreisUri,
                                     Double preis2, Uri configPreis2Uri
  ) {
    // All four config URIs are written in every call, each with its value or NULL. No
    // recalculation and no listener notification follow.
    if (model.getSelectedPosition() == null) {
      return;
    }
    ContentResolver cr = context.getContentResolver();

    ContentValues cv = new ContentValues();
    if (formula != null) {
      cv.put("stringValue", formula);
    } else {
      cv.putNull("stringValue");
    }
    cr.update(configFormulaUri, cv, null, null);

    cv = new ContentValues();
    if (quantity != null) {
      cv.put("decimalValue", quantity);
    } else {
      cv.putNull("decimalValue");
    }
    cr.update(configQuantityUri, cv, null, null);

    cv = new ContentValues();
    if (preis != null) {
      cv.put("decimalValue", preis);
    } else {
      cv.putNull("decimalValue");
    }
    cr.update(configPreisUri, cv, null, null);

    cv = new ContentValues();
    if (preis2 != null) {
      cv.put("decimalValue", preis2);
    } else {
      cv.putNull("decimalValue");
    }
    cr.update(configPreis2Uri, cv, null, null);
  }

  //--------------------------------------------------
  public void productreferenceClick(String configDataName, boolean readOnly) {
    if (model.getSelectedPosition() == null) {
      return;
    }

    // Referenz-Filter der Position, sonst des Vertrags
    String filterValue = null;
    // refFilter is looked up by name among the position's values, and refValue by editor among the
    // contract's values. refFilter is used without a null check, so configDataName must exist on
    // the position.
    ConfigData refFilter = model.getSelectedPosition().getConfigValues().getWithType(configDataName);
    ConfigData refValue = model.getContract().getConfigValues().getWithEditor(
        ConfigEditor.PRODUCTREFERENCE_FILTER);
    // Example: a position value "A" wins over a contract filter "B". A null or non-string position
    // value falls back to "B", and if neither is a string, filterValue stays null.
    if (refFilter.getValue() != null &&
        refFilter.getValue() instanceof String) {
      filterValue = (String) refFilter.getValue();
    } else if (refValue != null &&
        refValue.getValue() != null &&
        refValue.getValue() instanceof String) {
      filterValue = (String) refValue.getValue();

    }

    // Without a filter there is nothing to choose from. A read-only field opens nothing.
    if (readOnly || filterValue == null) {
      return;
    }

    // Both URIs are needed on return: the new positions go into the contract and are created
    // relative to this position.
    subActivityContext = new Bundle();
    subActivityContext.putParcelable("contractUri", model.getContract().getContractUri());
    subActivityContext.putParcelable("positionUri", model.getSelectedPosition().getPositionUri());

    Intent i =
        new Intent(Intent.ACTION_PICK, Products.Product.CONTENT_URI, context,
            ProductSelectionMulti.class);
    // The picker limits its list to the filter value passed under "classification", as
    // productAClick also does.
    i.putExtra("classification",
        filterValue); // auf
    // selection warten
    i.putExtra("title",
        MessageFormat.format(context.getResources().getString(
            R.string.title_choose_product), refFilter.getLabel()));
    // The result is handled in the PICK_PRODUCTREFERENCE case, which needs both URIs stored above.
    startActivityForResult(i, PICK_PRODUCTREFERENCE);

  }

  //--------------------------------------------------
  protected void employeeClick(String configDataName, boolean readOnly) {
    if (model.getSelectedPosition() == null) {
      return;
    }

    // savedInstanceState-data
    ConfigData configData = model.getSelectedPosition().getConfigValues().getWithType(configDataName);
    // In read-only mode the context stays null, so the picker only shows the contact and its
    // result is dropped.
    if (!readOnly && configData != null) {
      subActivityContext = new Bundle();
      subActivityContext.putParcelable("configUri",
          configData.getUri());
    } else {
      subActivityContext = null;
    }

    // Routed through the fragment when there is one, so that the fragment receives the result.
    ContactSelection.pickContact((fragment != null) ? fragment : context,
        PICK_EMPLOYEE, model.getBusiness().getId(),
        context.getResources().getString(R.string.title_select_employee),
        configData != null ? (String) configData.getValue() : null, readOnly);

  }

  //--------------------------------------------------
  protected void multiposClick() {
    if (model.getSelectedPosition() == null) {
      return;
    }
    // The value holds the product id used for the new positions. Once it is cleared, the next
    // click does nothing.
    ConfigData couandProduct =
        model.getSelectedPosition().getConfigValues().getWithEditor(ConfigEditor.MULTIPOS_PRODUCT);
    if (couandProduct.getValue() != null) {
      // The quantity is truncated: 3.7 gives 3 new positions. A quantity of zero or below creates
      // none, but the value is still cleared.
      Long cou = model.getSelectedPosition().getQuantity() != null ?
          new Double(model.getSelectedPosition().getQuantity()).longValue() : 0L;
      // Above maxLen, nothing is created and the value is kept.
      if (couandProduct.getMaxLen() != null && cou > couandProduct.getMaxLen()) {
        return;
      }

      // Each pass inserts an independent position that has only productId set. With cou 3, the
      // contract gains three positions.
      for (int i = 0; i < cou; i++) {
        ContentValues cv = new ContentValues();
        cv.put("productId", (String) couandProduct.getValue());
        context.getContentResolver().insert(Contracts.Position.contentUri(model.getContract().getContractUri()), cv);
      }

      // Featurestring der ursprungsposition löschen
      ContentValues cv = new ContentValues();
      cv.putNull("stringValue");
      context.getContentResolver().update(couandProduct.getUri(), cv, null, null);
    }
  }

  //--------------------------------------------------
  protected void quantityCalc1ParamsChanged(Double product1, Uri configProduct1Uri,
                                            Double product2, Uri configProduct2Uri,
                                            Double result) {
    if (model.getSelectedPosition() == null) {
      return;
    }
    ContentResolver cr = context.getContentResolver();

    ContentValues cv = new ContentValues();
    // product1 and product2 are put as given, with none of the null branches the other methods
    // use.
    cv.put("decimalValue", product1);
    cr.update(configProduct1Uri, cv, null, null);

    cv = new ContentValues();
    cv.put("decimalValue", product2);
    cr.update(configProduct2Uri, cv, null, null);

    // The provider computes the quantity from the values just written.
    Bundle extra = new Bundle();
    extra.putParcelable("uri", model.getSelectedPosition().getPositionUri());
    cr.call(model.getSelectedPosition().getPositionUri(),
        "recalculateQuantity", null, extra);
  }

  //--------------------------------------------------
  public void counterParamsChanged(Double product1, Uri configProduct1Uri,
                                   Double product2, Uri configProduct2Uri,
                                   Double result) {
    // Performs the same writes and the same recalculation as quantityCalc1ParamsChanged.
    if (model.getSelectedPosition() == null) {
      return;
    }
    ContentResolver cr = context.getContentResolver();

    ContentValues cv = new ContentValues();
    cv.put("decimalValue", product1);
    cr.update(configProduct1Uri, cv, null, null);

    cv = new ContentValues();
    cv.put("decimalValue", product2);
    cr.update(configProduct2Uri, cv, null, null);

    Bundle extra = new Bundle();
    extra.putParcelable("uri", model.getSelectedPosition().getPositionUri());
    cr.call(model.getSelectedPosition().getPositionUri(),
        "recalculateQuantity", null, extra);
  }

  //--------------------------------------------------
  public void counter3ConversionChanged(Double product3, Uri configProduct3Uri) {
    if (model.getSelectedPosition() == null) {
      return;
    }
    ContentResolver cr = context.getContentResolver();

    ContentValues cv = new ContentValues();
    // A null product3 clears decimalValue before the recalculation.
    if (product3 != null) {
      cv.put("decimalValue", product3);
    } else {
      cv.putNull("decimalValue");
    }
    cr.update(configProduct3Uri, cv, null, null);

    Bundle extra = new Bundle();
    extra.putParcelable("uri", model.getSelectedPosition().getPositionUri());
    cr.call(model.getSelectedPosition().getPositionUri(),
        "recalculateQuantity", null, extra);
  }

  //--------------------------------------------------
  public void counter3CountChanged(Integer product1, Uri configProduct1Uri) {
    if (model.getSelectedPosition() == null) {
      return;
    }
    ContentResolver cr = context.getContentResolver();

    ContentValues cv = new ContentValues();
    if (product1 != null) {
      // The count is an integer config value, matching the integerValue that the COUNTER3 result
      // writes.
      cv.put("integerValue", product1);
    } else {
      cv.putNull("integerValue");
    }
    cr.update(configProduct1Uri, cv, null, null);

    Bundle extra = new Bundle();
    extra.putParcelable("uri", model.getSelectedPosition().getPositionUri());
    cr.call(model.getSelectedPosition().getPositionUri(),
        "recalculateQuantity", null, extra);
  }

  //--------------------------------------------------
  public void quantityCalc2ParamsChanged(Double product1, Uri configProduct1Uri,
                                         Double product2, Uri configProduct2Uri,
                                         Double product3, Uri configProduct3Uri,
                                         Double result
  ) {
    if (model.getSelectedPosition() == null) {
      return;
    }
    ContentResolver cr = context.getContentResolver();

    // All three operands are written first, then one recalculation is called, so the provider sees
    // the three new values together.
    ContentValues cv = new ContentValues();
    cv.put("decimalValue", product1);
    cr.update(configProduct1Uri, cv, null, null);

    cv = new ContentValues();
    cv.put("decimalValue", product2);
    cr.update(configProduct2Uri, cv, null, null);

    cv = new ContentValues();
    cv.put("decimalValue", product3);
    cr.update(configProduct3Uri, cv, null, null);

    Bundle extra = new Bundle();
    extra.putParcelable("uri", model.getSelectedPosition().getPositionUri());
    cr.call(model.getSelectedPosition().getPositionUri(),
        "recalculateQuantity", null, extra);
  }

  //--------------------------------------------------
  public void dateDiffParamsChanged(Date datetime1, Uri configDatetime1Uri,
                                    Date datetime2, Uri configDatetime2Uri) {
    if (model.getSelectedPosition() == null) {
      return;
    }
    ContentResolver cr = context.getContentResolver();

    // Uses the same datetime handling as the worktime methods, but calls the recalculation
    // directly and notifies no listener.
    ContentValues cv = new ContentValues();
    if (datetime1 != null) {
      cv.put("datetimeValue", datetime1.getTime());
    } else {
      cv.putNull("datetimeValue");
    }
    cr.update(configDatetime1Uri, cv, null, null);

    cv = new ContentValues();
    if (datetime2 != null) {
      cv.put("datetimeValue", datetime2.getTime());
    } else {
      cv.putNull("datetimeValue");
    }
    cr.update(configDatetime2Uri, cv, null, null);

    Bundle extra = new Bundle();
    extra.putParcelable("uri", model.getSelectedPosition().getPositionUri());
    cr.call(model.getSelectedPosition().getPositionUri(),
        "recalculateQuantity", null, extra);
  }

  //--------------------------------------------------
  public void truckWeightChanged(Double sollWeight, Uri configSollWeightUri, Uri configSollWeightTimeUri,
                                 Double istWeight, Uri configIstWeightUri, Uri configIstWeightTimeUri) {
    if (model.getSelectedPosition() == null) {
      return;
    }
    ContentResolver cr = context.getContentResolver();
    // Stays 0 unless a weight is written. Each branch takes a fresh System.currentTimeMillis as
    // the time of the weighing.
    long timestamp = 0;

    // The target weight wins: when sollWeight is non-null, istWeight is ignored for this call.
    // With both null, nothing happens.
    if (sollWeight != null) {
      ContentValues cv = new ContentValues();
      cv.put("decimalValue", sollWeight);
      cr.update(configSollWeightUri, cv, null, null);

      cv = new ContentValues();
      timestamp = System.currentTimeMillis();
      cv.put("datetimeValue", timestamp);
      cr.update(configSollWeightTimeUri, cv, null, null);

      // For the target weight, the collapse broadcast goes out before the recalculation, the
      // reverse of the order in the actual-weight branch.
      Uri contractUri0 = ContentUris.withAppendedId(Contracts.Contract.CONTENT_URI, 0);
      Intent broadcast = new Intent("ch.torsatec.mdc.collapsePositions", contractUri0);
      context.sendBroadcast(broadcast);

      Bundle extra = new Bundle();
      extra.putParcelable("uri", model.getSelectedPosition().getPositionUri());
      cr.call(model.getSelectedPosition().getPositionUri(),
          "recalculateQuantity", null, extra);

    } else if (istWeight != null) {

      ContentValues cv = new ContentValues();
      cv.put("decimalValue", istWeight);
      cr.update(configIstWeightUri, cv, null, null);

      cv = new ContentValues();
      timestamp = System.currentTimeMillis();
      cv.put("datetimeValue", timestamp);
      cr.update(configIstWeightTimeUri, cv, null, null);

      // For the actual weight, the quantity is recalculated before the collapse broadcast. The
      // weighing-completion screen for this position then opens.
      Bundle extra = new Bundle();
      extra.putParcelable("uri", model.getSelectedPosition().getPositionUri());
      cr.call(model.getSelectedPosition().getPositionUri(),
          "recalculateQuantity", null, extra);

      Uri contractUri0 = ContentUris.withAppendedId(Contracts.Contract.CONTENT_URI, 0);
      Intent broadcast = new Intent("ch.torsatec.mdc.collapsePositions", contractUri0);
      context.sendBroadcast(broadcast);

      // The completion screen is opened for the position's URI and returns no result to this
      // controller.
      Intent jaboIntent = new Intent(Intent.ACTION_VIEW, model.getSelectedPosition().getPositionUri(), context,
          JaboCompleteWeightingActivity.class);
      startActivity(jaboIntent);
    }
  }

  //--------------------------------------------------

  protected void priceCalcParamsChanged(Double product1, Uri configProduct1Uri,
                                        Double product2, Uri configProduct2Uri,
                                        Double product3, Uri configProduct3Uri
  ) {
    if (model.getSelectedPosition() == null) {
      return;
    }
    ContentResolver cr = context.getContentResolver();

    ContentValues cv = new ContentValues();
    // The three operands are stored as given, with no null branch, before the derived price is
    // written.
    cv.put("decimalValue", product1);
    cr.update(configProduct1Uri, cv, null, null);

    cv = new ContentValues();
    cv.put("decimalValue", product2);
    cr.update(configProduct2Uri, cv, null, null);

    cv = new ContentValues();
    cv.put("decimalValue", product3);
    cr.update(configProduct3Uri, cv, null, null);

    cv = new ContentValues();
    // If any operand is null, pricePerUnit is cleared instead of computed.
    if (product1 != null && product3 != null && product2 != null) {
      // product3 acts as a percent surcharge. For example, 10 × 2 × (5 + 100) / 100 = 21.
      cv.put("pricePerUnit", product1 * product2 * (product3 + 100) / 100);
    } else {
      cv.putNull("pricePerUnit");
    }
    // pricePerUnit is written to the position row, not to a config value, and no listener is told.
    cr.update(model.getSelectedPosition().getPositionUri(), cv, null, null);
  }

  //--------------------------------------------------
  protected void productClick(boolean b) {
    if (model.getSelectedPosition() == null) {
      return;
    }
    // Only a position still waiting for a product choice, and not read-only, opens the
    // multi-selection. Its result goes to PICK_PRODUCT.
    if (model.getSelectedPosition().getPositionState() == Contracts.Position.PositionState.PENDING_PRODUCT_CHOICE &&
        !b) {
      // Both URIs are what the PICK_PRODUCT case reads: the contract for the extra positions and
      // the position for the first product.
      subActivityContext = new Bundle();
      subActivityContext.putParcelable("contractUri", model.getContract().getContractUri());
      subActivityContext.putParcelable("positionUri", model.getSelectedPosition().getPositionUri());

      Intent i =
          new Intent(Intent.ACTION_PICK, Products.Product.CONTENT_URI, context,
              ProductSelectionMulti.class);
      // The product currently in place is passed so the picker can offer its choices.
      i.putExtra("choiceHolder", Uri.withAppendedPath(
          Products.Product.CONTENT_URI, model.getSelectedPosition().getProduct().getServerId()));
      i.putExtra("title",
          MessageFormat.format(context.getResources().getString(
              R.string.title_choose_product), model.getSelectedPosition().getProduct().getName()));
      startActivityForResult(i, PICK_PRODUCT);
    } else {
      // nur anzeigen
      Intent i =
          new Intent(Intent.ACTION_PICK, Products.Product.CONTENT_URI, context, ProductSelection.class);
      i.putExtra("title",
          MessageFormat.format(context.getResources().getString(
              R.string.title_choose_product), model.getSelectedPosition().getProduct().getName()));
      i.putExtra("serverId",
          model.getSelectedPosition().getProduct().getServerId());
      i.putExtra("readOnly", Boolean.TRUE);
      startActivity(i);
    }

  }

  //--------------------------------------------------
  protected void productAHandleBarcode(Barcode barcode, Uri configUri, ConfigData configData) {
    // Gruppe
    String classifcation = (String) configData.getValue();

    // Barcodes with no product spec for their symbology are ignored.
    if (NumberPrefixes.getProductSpecs(barcode.getSymbology(), context).isEmpty()) {
      return; // nicht für diesen prefix
    }

    String serverId = new BarcodeCache(context).get(barcode);
    // A cached product outside the class stops all lookup, and no candidates are tried.
    if (serverId != null) {
      // Wert der Config-Zeile
      Uri productUri = Uri.withAppendedPath(Products.Product.CONTENT_URI, serverId);
      // Classification des Produktes
      try (final Cursor cursor0 = context.getContentResolver().query(
          productUri,
          new String[] {"_id"},
          "classServerId = ?",
          new String[] { classifcation },
          null)) {
        if (!cursor0.moveToNext()) {
          // nicht im Cache und nicht auf dieser Klasse
          return;
        }
      }
    }

    // look for possible product!
    for (long productId : ScannerHelper.getCandidateProducts(barcode, context)) {
      Uri productUri = ContentUris.withAppendedId(Products.Product.CONTENT_URI, productId);
      // Classification des Produktes
      try (final Cursor cursor0 = context.getContentResolver().query(
          productUri,
          new String[] {"serverId"},
          "classServerId = ?",
          new String[] { classifcation },
          null)) {
        if (cursor0.moveToNext()) {
          serverId = cursor0.getString(0);
          break; // found product for product-number encoded in barcode
        }
      }
    }

    // Nothing is written when no product matches.
    if (serverId != null) {
      ContentValues cv = new ContentValues();
      cv.put("stringValue", serverId);
      context.getContentResolver().update(configUri, cv, null, null);
    }
  }

  //--------------------------------------------------
  protected void productAClick(Uri configUri, ConfigData configData, boolean b) {
    ConfigData currentData = null;
    // The current value is read fresh from the provider, because configData's value serves as the
    // classification filter, not as the chosen product. The row is expected to exist, since the
    // result of moveToNext is not checked.
    try (final Cursor cursor = context.getContentResolver().query(configUri,
        ConfigData.PROJECTION,
        null, null, null)) {
      cursor.moveToNext();
      currentData = new ConfigData(configUri, cursor);
    }

    // Read-only with no chosen product opens nothing.
    if (b) {
      // nur anzeigen
      if (currentData.getValue() != null) {
        // Wert anzeigen
        Intent i =
            new Intent(Intent.ACTION_PICK, Products.Product.CONTENT_URI, context, ProductSelection.class);
        i.putExtra("title", currentData.getLabel());
        i.putExtra("serverId", (String) currentData.getValue());
        i.putExtra("readOnly", Boolean.TRUE);
        startActivity(i);
      }
      return;
    }

    // Only the config URI is needed, because the PICK_PRODUCTA case writes the returned product's
    // server id there.
    subActivityContext = new Bundle();
    subActivityContext.putParcelable("configUri", configUri);

    Intent i =
        new Intent(Intent.ACTION_PICK, Products.Product.CONTENT_URI, context, ProductSelection.class);
    // The list is limited to the classification and preselects the current product, if there is
    // one. Creating a new product is not offered.
    i.putExtra("classification",
        (String) configData.getValue()); // auf
    // selection warten
    i.putExtra("title",
        MessageFormat.format(context.getResources().getString(
            R.string.title_choose_product), currentData.getLabel()));
    // Without a current value the picker opens with no preselection.
    if (currentData.getValue() != null) {
      i.putExtra("serverId", (String) currentData.getValue());
    }
    i.putExtra("readOnly", false);
    i.putExtra("canCreateNew", false);
    startActivityForResult(i, PICK_PRODUCTA);

  }

  //--------------------------------------------------
  public void quantityChanged(Double newValue) {
    // Unlike most guards here, this one logs the skipped write.
    if (model.getSelectedPosition() == null) {
      AcoLog.w(TAG, "no position selected");
      return;
    }

    Uri posUri = model.getSelectedPosition().getPositionUri();
    ContentValues cv = new ContentValues();
    if (newValue != null) {
      cv.put("quantity", newValue);
    } else {
      cv.putNull("quantity");
    }
    // The row is written before listeners are told, so a listener that re-reads the position sees
    // the new value.
    context.getContentResolver().update(posUri, cv, null, null);

    fireUpdateListeners("--quantity", null, newValue);
  }

  //--------------------------------------------------
  public void locationChanged(String newValue) {
    if (model.getSelectedPosition() == null) {
      AcoLog.w(TAG, "no position selected");
      return;
    }
    Uri posUri = model.getSelectedPosition().getPositionUri();
    ContentValues cv = new ContentValues();
    if (newValue != null) {
      cv.put("location", newValue);
    } else {
      cv.putNull("location");
    }
    context.getContentResolver().update(posUri, cv, null, null);

    fireUpdateListeners("--location", null, newValue);
  }

  //--------------------------------------------------
  protected void priceChanged(Double newValue)
  {
    if (model.getSelectedPosition() == null) {
      return;
    }

    Uri posUri = model.getSelectedPosition().getPositionUri();
    ContentValues cv = new ContentValues();
    // Writes the same pricePerUnit column that priceCalcParamsChanged derives, so whichever runs
    // last decides the stored price.
    if (newValue != null) {
      cv.put("pricePerUnit", newValue);
    } else {
      cv.putNull("pricePerUnit");
    }
    context.getContentResolver().update(posUri, cv, null, null);

    fireUpdateListeners("--price", null, newValue);

  }

  //--------------------------------------------------
  protected void discountChanged(Integer newValue)
  {
    if (model.getSelectedPosition() == null) {
      return;
    }

    Uri posUri = model.getSelectedPosition().getPositionUri();
    ContentValues cv = new ContentValues();
    // The Integer is stored as given, and no range is checked here.
    if (newValue != null) {
      cv.put("discountPercent", newValue);
    } else {
      cv.putNull("discountPercent");
    }
    context.getContentResolver().update(posUri, cv, null, null);

    fireUpdateListeners("--discount", null, newValue);
  }

  //--------------------------------------------------
  protected void onSaveInstanceState(Bundle outState) {
    // Saves null when no sub-activity is pending, and the constructors then restore it as null.
    outState.putBundle(SUB_ACTIVIT_CONTEXT_KEY, subActivityContext);

  }

  //--------------------------------------------------
  protected void addUpdateListener(UpdateListener listener) {
    updateListeners.add(listener);
  }

  //--------------------------------------------------
  protected void clearUpdateListeners() {
    // Removes every listener. Later writes still happen, but no one is told about them.
    updateListeners.clear();
  }

  //--------------------------------------------------
  private void fireUpdateListeners(String fieldName, ConfigEditor configEditor, Object value) {
    // Listeners run synchronously on the caller's thread, in the order they were added. Adding or
    // removing a listener from inside a callback throws ConcurrentModificationException.
    for (UpdateListener ul : updateListeners) {
      ul.onFieldUpdated(fieldName, configEditor, value);
    }
  }

  //--------------------------------------------------

  protected void textFieldClick(String configDataName) {
    if (model.getSelectedPosition() == null) {
      return;
    }
    // coData is used without a null check, so the named value must exist on the position.
    ConfigData coData = model.getSelectedPosition().getConfigValues().getWithType(configDataName);

    Intent i = new Intent();
    i.setClass(context, EditCommentActivity.class);
    i.putExtra("comment", (String) coData.getValue());
    // The contract type name is passed to every text editor started by this controller.
    i.putExtra("contractType", model.getContract().getContractType().getName());

    // Set just before the start, so the EDIT_COMMENT result writes to this config row.
    subActivityContext = new Bundle();
    subActivityContext.putParcelable("configUri", coData.getUri());
    startActivityForResult(i, EDIT_COMMENT);

  }

  //--------------------------------------------------
  protected void simpleTextFieldClick(String configDataName) {
    if (model.getSelectedPosition() == null) {
      return;
    }
    ConfigData coData = model.getSelectedPosition().getConfigValues().getWithType(configDataName);

    Intent i = new Intent();
    i.setClass(context, EditSimpleTextActivity.class);
    i.putExtra("text", (String) coData.getValue());
    // The editor's title is the config label.
    i.putExtra("title", coData.getLabel());
    i.putExtra("contractType", model.getContract().getContractType().getName());

    subActivityContext = new Bundle();
    subActivityContext.putParcelable("configUri", coData.getUri());
    startActivityForResult(i, EDIT_SIMPLE_TEXT);
  }

  //--------------------------------------------------
  protected void nameFieldClick() {
    if (model.getSelectedPosition() == null) {
      return;
    }

    Intent i = new Intent();
    i.setClass(context, EditSimpleTextActivity.class);
    i.putExtra("text", model.getSelectedPosition().getName());
    i.putExtra("title", context.getResources().getString(R.string.title_pos_name));
    i.putExtra("contractType", model.getContract().getContractType().getName());

    subActivityContext = new Bundle();
    // Stored under "posUri", the key the EDIT_NAME_FIELD case reads. The other position cases use
    // "positionUri".
    subActivityContext.putParcelable("posUri", model.getSelectedPosition().getPositionUri());
    startActivityForResult(i, EDIT_NAME_FIELD);

  }

  //--------------------------------------------------
  protected void productNumberFieldClick() {
    if (model.getSelectedPosition() == null) {
      return;
    }

    ConfigData productNumber =
        model.getSelectedPosition().getConfigValues().getWithEditor(ConfigEditor.CATALOG_PRODUCT_NUMBER);
    ConfigData productPrefix =
        model.getSelectedPosition().getConfigValues().getWithEditor(ConfigEditor.CATALOG_PRODUCT_PREFIX);
    if (productNumber == null || productPrefix == null) {
      AcoLog.w(TAG, "missing field for productCatalog");
      return;
    }

    String valueToEdit = null;
    if (productNumber.getValue() != null) {
      // The stored number is shown in its formatted form for editing, and the EDIT_PRODUCT_NUMBER
      // result is normalised back before it is stored. A null stored number opens the editor with
      // no text.
      valueToEdit =
          NumberPrefixes.getProductSpec((String) productNumber.getValue(),
              (String) productPrefix.getValue(),
              context).formatted();
    }

    Intent i = new Intent();
    i.setClass(context, EditSimpleTextActivity.class);
    i.putExtra("text", valueToEdit);
    i.putExtra("title", productNumber.getLabel());
    i.putExtra("contractType", model.getContract().getContractType().getName());

    subActivityContext = new Bundle();
    subActivityContext.putParcelable("configUri", productNumber.getUri());
    // The prefix is kept beside the URI, so the result is normalised with the same prefix even
    // after the activity is recreated.
    subActivityContext.putString("prefix",
        (String) productPrefix.getValue());
    startActivityForResult(i, EDIT_PRODUCT_NUMBER);
  }

  //--------------------------------------------------
  public void stopWatch1Click() {
    if (model.getSelectedPosition() == null) {
      return;
    }
    ConfigData coData1 =
        model.getSelectedPosition().getConfigValues().getWithEditor(ConfigEditor.STOPWATCH1_DETAILS);
    ConfigData coData2 =
        model.getSelectedPosition().getConfigValues().getWithEditor(ConfigEditor.STOPWATCH1_DURATION);

    Intent i = new Intent();
    i.setClass(context, StopWatchActivity.class);
    i.putExtra("details", (String) coData1.getValue());
    // The duration config value is both the stopwatch's start value and, on return, the target of
    // its result.
    i.putExtra("quantity", (Double) coData2.getValue());
    i.putExtra("Uom", coData2.getUom());

    subActivityContext = new Bundle();
    subActivityContext.putParcelable("configDetailsUri", coData1.getUri());
    subActivityContext.putParcelable("configDurationUri", coData2.getUri());
    startActivityForResult(i, STOP_WATCH1);
  }

  /**
   * Routed through the fragment when there is one, so that the fragment receives the result.
   */
  private void startActivityForResult(Intent i, int requestCode) {
    if (fragment != null) {
      fragment.startActivityForResult(i, requestCode);
    } else {
      context.startActivityForResult(i, requestCode);
    }
  }

  /**
   * Routes like startActivityForResult, for display-only screens whose results are not needed.
   */
  private void startActivity(Intent i) {
    if (fragment != null) {
      fragment.startActivity(i);
    } else {
      context.startActivity(i);
    }
  }

  //--------------------------------------------------
  public void stopWatch2Click() {
    if (model.getSelectedPosition() == null) {
      return;
    }
    ConfigData coData1 =
        model.getSelectedPosition().getConfigValues().getWithEditor(ConfigEditor.STOPWATCH2_DETAILS);
    Intent i = new Intent();
    i.setClass(context, StopWatchActivity.class);
    i.putExtra("details", (String) coData1.getValue());
    // Starts from the position quantity, which the STOP_WATCH2 case overwrites on return.
    i.putExtra("quantity", model.getSelectedPosition().getQuantity());
    i.putExtra("Uom", model.getSelectedPosition().getUom());

    subActivityContext = new Bundle();
    subActivityContext.putParcelable("configDetailsUri", coData1.getUri());
    subActivityContext.putParcelable("positionUri", model.getSelectedPosition().getPositionUri());
    startActivityForResult(i, STOP_WATCH2);

  }

  //--------------------------------------------------
  public void counter1Click() {
    if (model.getSelectedPosition() == null) {
      return;
    }
    ConfigData coData1 =
        model.getSelectedPosition().getConfigValues().getWithEditor(ConfigEditor.COUNTER1_DETAILS);
    ConfigData coData2 =
        model.getSelectedPosition().getConfigValues().getWithEditor(ConfigEditor.COUNTER1_COUNT);

    Intent i = new Intent();
    i.setClass(context, CounterActivity.class);
    i.putExtra("details", (String) coData1.getValue());
    // The count config value is cast to Integer, so the stored value must be an integer or null.
    i.putExtra("quantity", (Integer) coData2.getValue());
    i.putExtra("Uom", coData2.getUom());

    subActivityContext = new Bundle();
    subActivityContext.putParcelable("configDetailsUri", coData1.getUri());
    subActivityContext.putParcelable("configCounterUri", coData2.getUri());
    startActivityForResult(i, COUNTER1);

  }

  //--------------------------------------------------
  public void counter2Click() {
    if (model.getSelectedPosition() == null) {
      return;
    }
    ConfigData coData1 =
        model.getSelectedPosition().getConfigValues().getWithEditor(ConfigEditor.COUNTER2_DETAILS);

    Intent i = new Intent();
    i.setClass(context, CounterActivity.class);
    i.putExtra("details", (String) coData1.getValue());
    // Example: a quantity of 7.9 starts the counter at 7, and a null quantity starts it at 0.
    // COUNTER2 stores the returned count back as a double.
    i.putExtra("quantity",
        model.getSelectedPosition().getQuantity() != null ?
            model.getSelectedPosition().getQuantity().intValue() :
            0);
    i.putExtra("Uom", model.getSelectedPosition().getUom());

    subActivityContext = new Bundle();
    subActivityContext.putParcelable("configDetailsUri", coData1.getUri());
    subActivityContext.putParcelable("positionUri", model.getSelectedPosition().getPositionUri());
    startActivityForResult(i, COUNTER2);

  }

  //--------------------------------------------------
  public void counter3Click() {
    if (model.getSelectedPosition() == null) {
      return;
    }
    ConfigData coData1 =
        model.getSelectedPosition().getConfigValues().getWithEditor(ConfigEditor.COUNTER3_DETAILS);
    ConfigData coData2 =
        model.getSelectedPosition().getConfigValues().getWithEditor(ConfigEditor.COUNTER3_COUNT);

    Intent i = new Intent();
    i.setClass(context, CounterActivity.class);
    i.putExtra("details", (String) coData1.getValue());
    i.putExtra("quantity", (Integer) coData2.getValue());
    i.putExtra("Uom", coData2.getUom());

    subActivityContext = new Bundle();
    subActivityContext.putParcelable("configDetailsUri", coData1.getUri());
    subActivityContext.putParcelable("configCounterUri", coData2.getUri());
    // Three URIs are stored: details and count are written on return, and the position URI is the
    // target of the recalculateQuantity call.
    subActivityContext.putParcelable("positionUri", model.getSelectedPosition().getPositionUri());
    startActivityForResult(i, COUNTER3);

  }

  //--------------------------------------------------
  public void summ1dClick() {
    if (model.getSelectedPosition() == null) {
      return;
    }
    ConfigData coData1 =
        model.getSelectedPosition().getConfigValues().getWithEditor(ConfigEditor.SUMM1D);

    Intent i = new Intent();
    i.setClass(context, Summ1DActivity.class);
    i.putExtra("details", (String) coData1.getValue());
    i.putExtra("quantity", model.getSelectedPosition().getQuantity());
    i.putExtra("Uom", model.getSelectedPosition().getUom());
    // The title is the product name, so the position must have a product.
    i.putExtra("title", model.getSelectedPosition().getProduct().getName());

    subActivityContext = new Bundle();
    subActivityContext.putParcelable("configDetailsUri", coData1.getUri());
    subActivityContext.putParcelable("positionUri", model.getSelectedPosition().getPositionUri());
    startActivityForResult(i, SUMM1D);

  }

  //--------------------------------------------------
  public void summ2dClick() {
    if (model.getSelectedPosition() == null) {
      return;
    }
    ConfigData coData1 =
        model.getSelectedPosition().getConfigValues().getWithEditor(ConfigEditor.SUMM2D);

    Intent i = new Intent();
    i.setClass(context, Summ2DActivity.class);
    i.putExtra("details", (String) coData1.getValue());
    i.putExtra("quantity", model.getSelectedPosition().getQuantity());
    i.putExtra("Uom", model.getSelectedPosition().getUom());
    i.putExtra("title", model.getSelectedPosition().getProduct().getName());

    subActivityContext = new Bundle();
    subActivityContext.putParcelable("configDetailsUri", coData1.getUri());
    subActivityContext.putParcelable("positionUri", model.getSelectedPosition().getPositionUri());
    startActivityForResult(i, SUMM2D);

  }

  /**
   * The data type chooses the value column. v must already have the matching Java type, or the
   * cast throws. Any other type writes nothing and notifies no listener.
   */
  protected void updateConfigValue(String fieldName, DataType dt, Uri configUri, ConfigEditor configEditor, Object v) {
    ContentValues cv = new ContentValues();
    switch (dt) {
      case STRING:
        if (v != null) {
          cv.put("stringValue", (String) v);
        } else {
          cv.putNull("stringValue");
        }
        break;
      case BOOLEAN:
        if (v != null) {
          cv.put("booleanValue", (Boolean) v);
        } else {
          cv.putNull("booleanValue");
        }
        break;
      case DATETIME:
        if (v != null) {
          cv.put("datetimeValue", ((Date) v).getTime());
        } else {
          cv.putNull("datetimeValue");
        }
        break;
      case INTEGER:
        if (v != null) {
          cv.put("integerValue", (Integer) v);
        } else {
          cv.putNull("integerValue");
        }
        break;
      case DECIMAL:
        if (v != null) {
          cv.put("decimalValue", (Double) v);
        } else {
          cv.putNull("decimalValue");
        }
        break;

      default:
        return; // nicht über/an diese Methode

    }
    // Written before listeners run, as in the position-field methods.
    context.getContentResolver().update(configUri, cv, null, null);

    // Listeners get the original v, for example a Date rather than the millisecond value that was
    // stored.
    fireUpdateListeners(fieldName, configEditor, v);
  }

  @Override
  public void onBarcodeRead(Barcode barcode) {
    // Logged even when no view exists, and the barcode is then dropped.
    AcoLog.d(TAG, "bc: " + barcode.getData());
    if (detailView != null) {
      detailView.onBarcodeRead(barcode);
    }
  }
}
