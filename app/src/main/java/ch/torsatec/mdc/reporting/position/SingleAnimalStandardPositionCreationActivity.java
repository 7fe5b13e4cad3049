/*
 * Lets the user record one animal position per scanned animal on a contract. A background load
 * reads the business and the contract, inserts a temporary template position for the contract's
 * product classification, and shows that position's detail editor, so quantity, unit and
 * configuration are entered once. Scans of RFID UHF tags that resolve to animal products fill a
 * list, and other symbologies go to the position editor. On close, after validation, Saver creates
 * one closed position per listed animal from the template and then deletes the template. A content
 * observer reloads the template, with a delay, whenever its data changes.
 */
package ch.torsatec.mdc.reporting.position;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.keyboard.MdcKeyboard;
import ch.torsatec.mdc.common.keyboard.NumericKeyboard;
import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.common.scannerApi.TransmitterPowerLevel;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.provider.tasks.LoadPositionTask;
import ch.torsatec.mdc.provider.tasks.LoadProductTask;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.listviews.ProductDetail;
import ch.torsatec.mdc.reporting.scanner.ScannerAwareActivity;
import ch.torsatec.mdc.reporting.scanner.ScannerHelper;
import ch.torsatec.mdc.reporting.scanner.cache.BarcodeCache;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.NumberType;
import net.welvobex.model.admin1.cci.EditMask;

/**
 * State here is shared between background tasks and UI callbacks. Fields written in a task's
 * doInBackground are read later on the UI thread in onPostExecute, scan handling or the buttons.
 */
public class SingleAnimalStandardPositionCreationActivity extends ScannerAwareActivity {

  private static final String TAG = "SingleAnimalStandardPositionCreationActivity";

  /**
   * Its groups are the animals handed to Saver when the user closes the screen.
   */
  private ScannedAnimalsAdapter scannedAnimals;

  private Uri contractUri;

  private ViewGroup messageGroup;

  private ViewGroup detailGroup;

  private TextView messageView;

  /**
   * Stays null until the background load finishes, which is how onBarcodeRead tells that a scan
   * came too early.
   */
  private LoadContractTask.ContractData contractData;

  private PositionModel positionModel;

  private PositionDetailController positionController;

  /**
   * The temporary position that the user edits. It is replaced on each observer-driven reload, and
   * it is null when no product exists for the contract's classification or when a reload finds
   * nothing.
   */
  private LoadPositionTask.PositionData templatePositionData;

  /**
   * Registered on the template URI only after the load, with descendants included; onDestroy
   * unregisters it in every case.
   */
  private ContentObserver positionObserver;

  private LoadBusinessTask.BusinessData businessData;

  /**
   * Null until the loader reads the saved ordinal, so onStart on a first launch passes null to
   * setPowerLevel.
   */
  private TransmitterPowerLevel currentPowerLevel;

  private MdcKeyboard keyboard;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    AcoLog.d(TAG, "onCreate");
    super.setMultiScan(true);
    super.onCreate(savedInstanceState);
    setRequestedOrientation(Preferences.getScreenOrientation(this));

    // input data
    if (getIntent() != null)
      contractUri = getIntent().getData();
    else if (savedInstanceState != null) {
      // The saved state is read only when there is no intent, so intent data takes precedence.
      contractUri = (Uri) savedInstanceState.getParcelable("contractUri");
    }
    // Every later load, the save and the cancel delete work from this URI, so without it the
    // activity is finished.
    if (contractUri == null) {
      AcoLog.w(TAG, "no contractUri");
      finish();
    }

    // layout

    ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.single_animal_position_creation, null);

    setContentView(root);

    InsetsHelper.handleInsets(root);
    // keyboard

    ViewGroup keyboardGroup = root.findViewById(R.id.kbgroup);
    // The numeric keyboard is built in code and placed bottom-right in kbgroup with a 20 pixel top
    // margin, then attached to the whole root layout.
    keyboard = new NumericKeyboard(this);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    params.setMargins(0, 20, 0, 0);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    keyboardGroup.addView(keyboard.getKeyboardView(), params);
    keyboardGroup.recomputeViewAttributes(keyboard.getKeyboardView());
    keyboard.attachTo(root);

    // list view data
    ExpandableListView animals = (ExpandableListView) findViewById(R.id.animalList);
    scannedAnimals = new ScannedAnimalsAdapter();
    animals.setAdapter(scannedAnimals);

    detailGroup = root.findViewById(R.id.group);
    messageView = (TextView) root.findViewById(R.id.message);
    messageGroup = root.findViewById(R.id.messageGroup);
    // Hidden until a failed validation in closeClicked fills messageView.
    messageGroup.setVisibility(View.GONE);
    positionModel = new PositionModel();
    // The controller shares positionModel with this activity; the loader sets the contract, the
    // business and the selected position on that model later.
    positionController = new PositionDetailController(positionModel, this, null);

    // The handler is created here on the UI thread, so its reloads run there even though the
    // observer gets a null Handler and may call onChange on another thread.
    final PositionRefreshHandler positionRefreshHandler = new PositionRefreshHandler();
    positionObserver = new ContentObserver(null) {
      @Override
      public void onChange(boolean selfChange, Uri uri) {
        AcoLog.d(TAG, "on position change");
        // A refresh is queued for a null URI, a URI with fewer than two path segments, or any URI
        // at or below the template's URI. For example, with template segments [a,b,c], a change on
        // [a,b,c,d] qualifies and a change on [a,b,x] does not.
        if (templatePositionData != null
            && (uri == null || uri.getPathSegments().size() < 2 || isParent(templatePositionData.getPositionUri(), uri))) {
          AcoLog.d(TAG, "queue refresh");
          Message msg = Message.obtain(positionRefreshHandler, PositionRefreshHandler.REFRESH);
          // Removing a pending REFRESH before posting a new one 300 ms later turns a burst of
          // changes into one reload, as long as each change comes within 300 ms of the previous
          // one.
          synchronized (positionRefreshHandler) {
            positionRefreshHandler.removeMessages(PositionRefreshHandler.REFRESH);
            positionRefreshHandler.sendMessageDelayed(msg, 300);
          }

        }
      }

      // Compares path segments only. With equal counts the full URIs must be equal. With a shorter
      // parent, every parent segment must match the child at the same index, and a longer parent
      // never qualifies.
      private boolean isParent(Uri parentUri, Uri childUri) {
        List<String> segments1 = parentUri.getPathSegments();
        List<String> segments2 = childUri.getPathSegments();
        if (segments1.size() == segments2.size())
          return parentUri.equals(childUri);

        if (segments1.size() < segments2.size()) {
          for (int i = 0; i < segments1.size(); i++) {
            if (!segments1.get(i).equals(segments2.get(i)))
              return false;
          }
          return true;
        }
        return false;
      }
    };

    // Spinner

    Spinner powerSpinner = (Spinner) findViewById(R.id.power);
    final ArrayAdapter<SpinnerItem> powerAdapter = new ArrayAdapter<SpinnerItem>(this, android.R.layout.simple_spinner_item);
    powerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    powerSpinner.setAdapter(powerAdapter);

    // Items are added in enum order, so an adapter position equals a level's ordinal; setSelection
    // and the stored preference both rely on this.
    for (TransmitterPowerLevel level : TransmitterPowerLevel.values()) {
      String title = getResources().getString(R.string.scan_power_level, level.getPercentage());
      powerAdapter.add(new SpinnerItem(level, title));
    }

    // buttons

    ImageButton closeButton = (ImageButton) root.findViewById(R.id.close_button);
    closeButton.setOnClickListener(v -> closeClicked());

    ImageButton cancelButton = (ImageButton) root.findViewById(R.id.cancel_button);
    cancelButton.setOnClickListener(v -> cancelClicked());

    // The loader fills the business, contract and power level, then creates and loads the
    // template. Everything it assigns is consumed in onPostExecute.
    new AsyncTask<Uri, Void, Void>() {
      @Override
      protected Void doInBackground(Uri... params) {
        Uri uri = params[0];
        businessData = LoadBusinessTask.getBusinessData(SingleAnimalStandardPositionCreationActivity.this);
        contractData = LoadContractTask.getContractData(uri,
            SingleAnimalStandardPositionCreationActivity.this);
        positionModel.setContract(contractData);
        positionModel.setBusiness(businessData);

        // power level
        int power = Preferences.getPrefs(SingleAnimalStandardPositionCreationActivity.this)
            .getInt("scanPower_" + contractData.getContractType().getContractTypeId(), 0);
        currentPowerLevel = TransmitterPowerLevel.values()[power];

        // create template position
        String productId;

        // The template uses the first product whose classServerId equals the contract type's
        // classification. With none, the task returns before creating a template, so no editor or
        // observer is set up, but the title and power level are still applied.
        try (Cursor c = SingleAnimalStandardPositionCreationActivity.this.getContentResolver().query(Products.Product.CONTENT_URI,
            new String[] { "serverId" }, "classServerId = ?",
            new String[] { contractData.getContractType().getProductClassificationId() }, null)) {
          if (!c.moveToNext()) {
            AcoLog.w(TAG, "no position product found");
            return null;
          }
          productId = c.getString(0);
        }

        ContentValues values = new ContentValues();
        values.put("productId", productId);
        // The template gets a fixed display name and is inserted under the contract's positions
        // URI; Saver deletes it when saving ends.
        values.put("productName", getResources().getString(R.string.template_position_name));

        Uri positionUri = SingleAnimalStandardPositionCreationActivity.this.getContentResolver()
            .insert(Contracts.Position.contentUri(contractData.getContractUri()), values);

        templatePositionData = LoadPositionTask.getPositionData(positionUri, SingleAnimalStandardPositionCreationActivity.this);
        return null;
      }

      @Override
      protected void onPostExecute(Void result) {
        setTitle(contractData.getContractType().getName());
        if (templatePositionData != null) {
          positionModel.setSelectedPosition(templatePositionData);
          // The editor's position id is the template URI's last path segment parsed as a long,
          // e.g. 42 for a URI ending in /42.
          PositionDetailView view = positionController
              .createView(Long.parseLong(templatePositionData.getPositionUri().getLastPathSegment()), keyboard);
          view.setUseFullscreenLayouts(true);
          LinearLayout.LayoutParams dparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
          detailGroup.addView(view, dparams);
          positionController.refresh();
          detailGroup.recomputeViewAttributes(view);
          keyboard.setFocusToFirst();
          // Descendant changes are included, which is why isParent accepts child URIs below the
          // template.
          getContentResolver().registerContentObserver(templatePositionData.getPositionUri(), true, positionObserver);
        }
        powerSpinner.setSelection(currentPowerLevel.ordinal());
        powerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Each selection stores the new ordinal under the same per-contract-type key and
            // applies the level to the scanner.
            currentPowerLevel = powerAdapter.getItem(position).level;

            String key = "scanPower_" + contractData.getContractType().getContractTypeId();
            Preferences.Editor ed = Preferences.getEditor(SingleAnimalStandardPositionCreationActivity.this);
            ed.getEditor().putInt(key, currentPowerLevel.ordinal());
            ed.apply();

            AcoLog.d(TAG, key + " -> " + currentPowerLevel.ordinal());
            setPowerLevel(powerAdapter.getItem(position).level);
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent) {

          }
        });
        // On a first launch onStart ran before this load finished, so the loaded level is applied
        // here.
        setPowerLevel(currentPowerLevel);
      }

    }.execute(contractUri);
  }

  private void closeClicked() {
    // Validation runs against the template with an empty first argument. On failure the message is
    // shown and the screen stays open.
    Validation.Result r = Validation.validate("", templatePositionData, contractData, this);
    if (!r.isValid) {
      messageView.setText(r.message);
      messageGroup.setVisibility(View.VISIBLE);
    } else {
      // Animals are copied to an array first, so Saver works on a fixed list while the list UI is
      // hidden.
      AD[] animals = new AD[scannedAnimals.getGroupCount()];
      for (int i = 0; i < scannedAnimals.getGroupCount(); i++) {
        animals[i] = (AD) scannedAnimals.getGroup(i);
      }
      // The main content and keyboard are hidden and a rotating loading image is shown until Saver
      // finishes and the activity closes.
      findViewById(R.id.mainGroup).setVisibility(View.GONE);
      findViewById(R.id.kbgroup).setVisibility(View.GONE);
      ImageView loading = (ImageView) findViewById(R.id.loading);
      loading.setVisibility(View.VISIBLE);
      loading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));

      // Saver reads its arguments by position: contract URI, template PositionData, then the AD
      // array.
      new Saver(SingleAnimalStandardPositionCreationActivity.this) {
        @Override
        protected void onPostExecute(Void result) {
          finish();
        }
      }.execute(contractUri, templatePositionData, animals);
    }
  }

  private void cancelClicked() {
    // confirm before deleting the contract
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getResources().getText(R.string.confirm_cancel_single_animal_report));
    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
      dialog.dismiss();
      // Confirming deletes the record at the contract URI and closes the screen; the negative
      // button only dismisses the dialog.
      getContentResolver().delete(contractUri, null, null);
      finish();
    });
    builder.setNegativeButton(R.string.scale_disconnected_cancel, (dialog, which) -> dialog.dismiss());

    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every activity result is handed to the position detail controller.
    positionController.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The level is applied again each time the activity becomes visible; it is null before the
    // first load completes.
    setPowerLevel(currentPowerLevel);
  }

  @Override
  protected void onDestroy() {
    getContentResolver().unregisterContentObserver(positionObserver);
    super.onDestroy();
  }

  @Override
  public void onBarcodeRead(Barcode barcode) {
    // A scan before the contract has loaded is dropped.
    if (contractData == null) {
      return;
    }
    // Resolution runs in the background with the barcode, contract and template. A resolved animal
    // joins the list, with duplicates ignored by AD equality. An unresolved non-UHF scan goes to
    // the position editor, and an unresolved UHF tag is dropped.
    new ResolveBarcodeTask(SingleAnimalStandardPositionCreationActivity.this) {
      @Override
      protected void onPostExecute(AD result) {

        if (result != null) {
          scannedAnimals.addGroup(result);
        } else if (barcode.getSymbology() != Symbology.RFID_UHF) {
          positionController.onBarcodeRead(barcode);
        }
      }
    }.execute(barcode, contractData, templatePositionData);
  }

  /**
   * ArrayAdapter shows toString, so the spinner displays the formatted percentage title.
   */
  static class SpinnerItem {
    final TransmitterPowerLevel level;
    final String title;

    public SpinnerItem(TransmitterPowerLevel level, String title) {
      this.level = level;
      this.title = title;
    }

    @Override
    public String toString() {
      return title;
    }
  }

  /**
   * Each group is one scanned animal with exactly one child, which shows the same animal's product
   * details.
   */
  class ScannedAnimalsAdapter extends BaseExpandableListAdapter {

    private final List<AD> scannedAnimals = new ArrayList<>();

    @Override
    public Object getChild(int groupPosition, int childPosition) {
      return scannedAnimals.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
      // Every child gets id 1, which is acceptable because hasStableIds returns false.
      return 1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

      ViewGroup detailView;

      // A recycled view is reused, but product details are loaded again in the background on every
      // call and written into the view only when loading ends.
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) SingleAnimalStandardPositionCreationActivity.this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        detailView = (ViewGroup) inflater.inflate(R.layout.product_detail, null);
      } else
        detailView = (ViewGroup) convertView;

      // animalId is the product serverId from searchProduct, appended to the product content URI.
      Uri[] params = { Uri.withAppendedPath(Products.Product.CONTENT_URI, scannedAnimals.get(groupPosition).animalId) };
      new LoadProductTask(SingleAnimalStandardPositionCreationActivity.this) {
        @Override
        protected void onPostExecute(LoadProductTask.ProductData result) {
          AcoLog.d(TAG, "done loading product data");
          ProductDetail.displayProductDetails(result, detailView, null);
        }
      }.execute(params);

      return detailView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
      return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
      return scannedAnimals.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
      return scannedAnimals.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
      return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      LayoutInflater inflater = (LayoutInflater) SingleAnimalStandardPositionCreationActivity.this
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // A fresh group view is inflated on each call, using the open or closed layout according to
      // the expanded state.
      ViewGroup groupView = (ViewGroup) inflater.inflate(
          isExpanded ? R.layout.single_animal_position_item_open : R.layout.single_animal_position_item_closed, null);

      TextView rfid = (TextView) groupView.findViewById(R.id.rfid);
      rfid.setText(scannedAnimals.get(groupPosition).title);

      ImageView button = (ImageView) groupView.findViewById(R.id.deleteBtn);
      // The click removes the group at the position captured when this view was built, then
      // updates the count label and redraws the list.
      button.setOnClickListener(v -> {
        scannedAnimals.remove(groupPosition);
        TextView numberOfAnimals = (TextView) findViewById(R.id.number_of_animals);
        numberOfAnimals.setText(getResources().getString(R.string.animals, scannedAnimals.size()));
        notifyDataSetChanged();

      });
      return groupView;
    }

    @Override
    public boolean hasStableIds() {
      return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
    }

    /**
     * A duplicate is detected through AD.equals, i.e. by animalId alone, so scanning the same
     * animal again changes nothing.
     */
    public void addGroup(AD animal) {
      if (!scannedAnimals.contains(animal)) {
        scannedAnimals.add(animal);
        TextView numberOfAnimals = (TextView) findViewById(R.id.number_of_animals);
        numberOfAnimals.setText(getResources().getString(R.string.animals, scannedAnimals.size()));
        notifyDataSetChanged();
      }

    }

  }

  /**
   * Runs on the UI thread because it is constructed in onCreate.
   */
  private class PositionRefreshHandler extends Handler {

    private static final int REFRESH = 1;

    @Override
    public void handleMessage(Message msg) {

      AcoLog.d(TAG, "handle position refresh");
      if (templatePositionData != null) {
        // The observer is off during the reload, so the unit update that ExtendedLoadPositionTask
        // may write does not queue another refresh.
        getContentResolver().unregisterContentObserver(positionObserver);
        new ExtendedLoadPositionTask(SingleAnimalStandardPositionCreationActivity.this) {
          @Override
          protected void onPostExecute(LoadPositionTask.PositionData pd) {
            AcoLog.d(TAG, "done loading Position Data ");
            Uri newUri = pd != null ? pd.getPositionUri() : null;
            if (pd != null) {
              getContentResolver().registerContentObserver(pd.getPositionUri(), true, positionObserver);
            }
            // If the position no longer loads, the template becomes null and the observer stays
            // unregistered, so no further refreshes are queued.
            templatePositionData = pd;
            positionModel.setSelectedPosition(pd);
            positionController.refresh();
          }
        }.execute(templatePositionData.getPositionUri());
      } else
        AcoLog.d(TAG, "position was null");

    }

  }

  /**
   * A scanned animal: product serverId, formatted tag text as the title, and the product's
   * external description. Equality and hash use animalId only.
   */
  static final class AD {

    final String animalId;
    final String title;
    final String details;

    public AD(String animalId, String title, String details) {
      this.animalId = animalId;
      this.title = title;
      this.details = details;
    }

    @Override
    public int hashCode() {
      return animalId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
      if (o instanceof AD) {
        return ((AD) o).animalId.equals(animalId);
      } else
        return false;
    }
  }

  /**
   * For each animal, Saver inserts a position with the animal's product, the template quantity and
   * the tag title as the name, sets the template's unit, copies the template configuration through
   * the provider's copyConfig call, and closes the position. It then deletes the template. With no
   * animals only the delete happens.
   */
  static class Saver extends AsyncTask<Object, Void, Void> {

    private final Context context;

    Saver(Context context) {
      this.context = context;
    }

    @Override
    protected Void doInBackground(Object... params) {

      Uri contractUri = (Uri) params[0];
      LoadPositionTask.PositionData template = (LoadPositionTask.PositionData) params[1];
      AD[] animals = (AD[]) params[2];

      Uri positionsUri = Contracts.Position.contentUri(contractUri);

      for (AD animal : animals) {
        ContentValues values = new ContentValues();
        values.put("productId", animal.animalId);
        // ignoreConfig is set on insert; the configuration comes from the template through
        // copyConfig instead.
        values.put("ignoreConfig", true);
        values.put("quantity", template.getQuantity());
        values.put("productName", animal.title);

        Uri newPositionUri = context.getContentResolver().insert(positionsUri, values);

        ContentValues uomValues = new ContentValues();
        // The unit is written in a separate update after the insert, not in the insert values.
        uomValues.put("uom", template.getUom());
        context.getContentResolver().update(newPositionUri, uomValues, null, null);
        // copy config
        Bundle copyConfigArgs = new Bundle();
        copyConfigArgs.putParcelable("fromUri", Contracts.ConfigPosition.contentUri(template.getPositionUri()));
        copyConfigArgs.putParcelable("toUri", Contracts.ConfigPosition.contentUri(newPositionUri));
        // The copy is requested through the contract URI with the template's and the new
        // position's config URIs as fromUri and toUri.
        context.getContentResolver().call(contractUri, "copyConfig", null, copyConfigArgs);

        // close position
        Bundle arg = new Bundle();
        arg.putParcelable("uri", newPositionUri);
        // Closing is requested on each new position only after its unit and configuration are in
        // place.
        context.getContentResolver().call(newPositionUri, "close", null, arg);

      }

      // The template is removed only after every animal's position has been written.
      context.getContentResolver().delete(template.getPositionUri(), null, null);
      return null;
    }
  }

  /**
   * Expects params in this order: Barcode, ContractData, template PositionData. Returns an AD only
   * for an RFID_UHF tag that resolves to a product in the position classification. It returns
   * null when the tag does not resolve, fails the time-lag check, or the animal already has a
   * position on this contract other than the template.
   */
  static class ResolveBarcodeTask extends AsyncTask<Object, Void, AD> {

    private final Context context;

    /**
     * Maps an RFID barcode to a product serverId, letting searchProduct skip the candidate search.
     */
    private final BarcodeCache rfidCache;

    public ResolveBarcodeTask(Context context) {
      this.context = context;
      this.rfidCache = new BarcodeCache(context);
    }

    @Override
    protected AD doInBackground(Object... params) {

      final Barcode barcode = (Barcode) params[0];
      final LoadContractTask.ContractData contract = (LoadContractTask.ContractData) params[1];
      final LoadPositionTask.PositionData template = (LoadPositionTask.PositionData) params[2];

      if (barcode.getSymbology() == Symbology.RFID_UHF) {
        AD result = searchProduct(barcode, getPosClassId(contract));
        if (result != null && contract.getContractType().getTimeLag() != null) {
          // The contract type's time lag is in minutes. For example, a lag of 30 gives a cutoff
          // 1,800,000 ms before the contract date. The provider's checkTimeLag result must have
          // valid set to true, or the scan yields null.
          long lastDate = contract.getContractDate().getTime() - contract.getContractType().getTimeLag() * 60000L;
          Bundle args = new Bundle();
          args.putString("contractType", contract.getContractType().getContractTypeId());
          args.putLong("after", lastDate);
          args.putLong("current", contract.getContractId());
          args.putString("productId", result.animalId);

          if (!context.getContentResolver().call(contract.getContractUri(), "checkTimeLag", "", args).getBoolean("valid"))
            return null;
        }

        // Every productId already on the contract counts, except the template's own product.
        if (result != null && usedProducts(contract.getContractUri(), template).contains(result.animalId))
          return null;
        return result;
      } else
        return null;
    }

    /**
     * Collects productIds from every position row of the contract and skips the row whose _id
     * equals the template URI's last path segment. This query runs on each resolved scan.
     */
    private Set<String> usedProducts(Uri contract, LoadPositionTask.PositionData template) {
      Set<String> usedProducts = new HashSet<>();
      try ( Cursor c = context.getContentResolver().query(Contracts.Position.contentUri(contract),
          new String[] { "productId", BaseColumns._ID },
          null, null, null) ) {
        while (c.moveToNext()) {
          if (template == null || !c.getString(1).equals(template.getPositionUri().getLastPathSegment()))
            usedProducts.add(c.getString(0));
        }
      }
      return usedProducts;
    }

    /**
     * Starts from the contract type's classification. When the type selects positions per partner,
     * the first classification row for the contract's partner replaces it. With zero rows the
     * default stays; with several, a warning is logged and the first row wins.
     */
    private String getPosClassId(final LoadContractTask.ContractData contract) {
      String posClassId = contract.getContractType().getProductClassificationId();

      if (contract.getContractType().isPartnerSpecificPositionSelection()) {
        try (Cursor c = this.context.getContentResolver().query(
            Products.Classification.CONTENT_URI,
            new String[] { "serverId" },
            "partnerId = ?",
            new String[] { contract.getPartnerId() },
            null)) {
          if (c.getCount() != 1) {
            AcoLog.w(TAG,
                contract.getContractType().getName() + " has 0 or >1 filters for " + contract.getPartnerId());
          }

          if (c.moveToNext()) {
            posClassId = c.getString(0);
          }
        }
      }
      return posClassId;
    }

    /**
     * Takes the cached path first for FDX and UHF tags. A cache hit is looked up by classification
     * and serverId, and a miss there returns null without trying candidates. Without a cache hit,
     * the candidate product ids from ScannerHelper are searched instead.
     */
    private AD searchProduct(Barcode barcode, String posClassId) {
      if (barcode.getSymbology() == Symbology.RFID_FDX || barcode.getSymbology() == Symbology.RFID_UHF) {
        String rfidServerId = rfidCache.get(barcode);
        if (rfidServerId != null) {
          try (Cursor c = context.getContentResolver().query(Products.Product.CONTENT_URI,
              new String[] { "serverId", "descriptionExtern" },
              "classServerId = ?  AND serverId = ?",
              new String[] { posClassId, rfidServerId },
              null)) {

            if (!c.moveToNext())
              return null;

            // The title is the tag data formatted with the symbology's number prefix type. If
            // formatting throws ParseException, the raw tag data is used.
            try {
              return new AD(c.getString(0),
                  new EditMask("{}{}{}", NumberType.fromCode(barcode.getSymbology().toNumberPrefixType()))
                      .format(barcode.getData()),
                  c.getString(1));
            } catch (ParseException e) {
              return new AD(c.getString(0), barcode.getData(), c.getString(1));
            }

          }
        }
      }

      Set<Long> products = ScannerHelper.getCandidateProducts(barcode, context);

      // One placeholder is added per candidate. For example, candidates 7 and 12 give
      // "classServerId = ? AND _id in (?,?)" with arguments posClassId, "7", "12".
      StringBuilder selection = new StringBuilder("classServerId = ? AND _id in (");
      List<String> selectionArgs = new ArrayList<>();
      selectionArgs.add(posClassId);

      String sep = "";
      for (Long prd : products) {
        selection.append(sep + "?");
        selectionArgs.add(prd.toString());
        sep = ",";
      }
      selection.append(")");

      try (Cursor c = context.getContentResolver().query(Products.Product.CONTENT_URI,
          new String[] { "serverId", "descriptionExtern" },
          selection.toString(),
          selectionArgs.toArray(new String[] {}),
          null)) {

        // Only the first matching row is used, in whatever order the provider returns rows when
        // several candidates match.
        if (!c.moveToNext())
          return null;

        try {
          return new AD(c.getString(0),
              new EditMask("{}{}{}", NumberType.fromCode(barcode.getSymbology().toNumberPrefixType()))
                  .format(barcode.getData()),
              c.getString(1));
        } catch (ParseException e) {
          return new AD(c.getString(0), barcode.getData(), c.getString(1));
        }

      }
    }
  }

  /**
   * Loads a position and, when its configuration holds a PRODUCTA_PRODUCT entry, brings the
   * position's unit in line with that product's unit before returning it.
   */
  static class ExtendedLoadPositionTask extends AsyncTask<Uri, Void, LoadPositionTask.PositionData> {

    private final Context context;

    ExtendedLoadPositionTask(Context context) {
      this.context = context;
    }

    @Override
    protected LoadPositionTask.PositionData doInBackground(Uri... params) {
      LoadPositionTask.PositionData position = LoadPositionTask.getPositionData(params[0], context);
      if (position == null)
        return null;

      // a product configured on the position overrides the unit of measure of the position
      Uri configUri = Contracts.ConfigPosition.contentUri(position.getPositionUri());
      // The config row is matched by the enum ordinal written as a decimal string, and only its
      // first row is read.
      try ( Cursor c = context.getContentResolver().query(configUri,
          new String[] { "stringValue" },
          "configEditor = ?",
          new String[] { Integer.toString(ConfigEditor.PRODUCTA_PRODUCT.ordinal()) },
          null) ) {
        if (c.moveToNext()) {
          if (!c.isNull(0)) {
            Uri productUri = Uri.withAppendedPath(Products.Product.CONTENT_URI, c.getString(0));
            try ( Cursor p = context.getContentResolver().query(productUri,
                new String[] { "uom" }, null, null, null) ) {
              if (p.moveToNext()) {
                // The position is written only when the units differ, so an unchanged unit causes
                // no update and no change notification.
                if ( ! position.getUom().equals(p.getString(0))) {
                  ContentValues uomValues = new ContentValues();
                  uomValues.put("uom", p.getString(0));
                  context.getContentResolver().update(params[0], uomValues, null, null);
                  // The position is reloaded after the update, so the caller receives the new
                  // unit.
                  position = LoadPositionTask.getPositionData(params[0], context);
                }
              }
            }
          }
        }
      }
      return position;
    }

  }

}
