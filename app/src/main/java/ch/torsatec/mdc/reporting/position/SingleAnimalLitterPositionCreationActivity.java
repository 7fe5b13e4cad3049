/*
 * Records litter positions for one mother animal on a contract, with a numeric keyboard and a
 * scanner whose transmit power is chosen per contract type. ReadData loads the business, the
 * contract and, when the contract already has positions, a fresh position for the first one's
 * product. A product pick or a non-RFID scan then sets the mother, and UHF RFID scans tag the
 * current position or roll over to a new position for the same mother. A content observer on the
 * current position URI triggers a debounced reload through PositionRefreshHandler. Background
 * tasks assign the shared contractData and currentPositionData fields, and UI callbacks read them.
 */
package ch.torsatec.mdc.reporting.position;

import android.content.ContentResolver;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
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
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.provider.tasks.LoadPositionTask;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.listviews.ProductSelection;
import ch.torsatec.mdc.reporting.scanner.ScannerAwareActivity;
import ch.torsatec.mdc.reporting.scanner.ScannerHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.welvobex.base.codes.ConfigEditor;

public class SingleAnimalLitterPositionCreationActivity extends ScannerAwareActivity {

    private final static String TAG = SingleAnimalLitterPositionCreationActivity.class.getSimpleName();
    private Uri contractUri;

    /**
     * Pads a number with zeros to fourteen digits, so 42 is formatted as "00000000000042".
     */
    final NumberFormat TS_FORMAT = new DecimalFormat("00000000000000");

    /**
     * These three data fields are assigned on a background thread in ReadData and read afterwards
     * on the main thread in its onPostExecute and in later callbacks.
     */
    private LoadBusinessTask.BusinessData businessData;
    private LoadContractTask.ContractData contractData;
    /**
     * Null means no mother has been chosen yet. Otherwise it holds the open position that the
     * detail view shows and that the observer watches. ReadData, onActivityResult,
     * deleteCurrentPosition, the barcode result and the refresh handler all reassign it.
     */
    private LoadPositionTask.PositionData currentPositionData;
    private MdcKeyboard keyboard;
    private ViewGroup detailGroup;
    private TextView messageView;
    private ViewGroup messageGroup;
    private PositionModel positionModel;
    private ImageButton searchBtn;
    private PositionDetailController positionController;

    /**
     * Registered only by displayNewPosition and the refresh handler, on the current position's URI
     * with descendants included. It is unregistered before the current position changes, so it
     * never watches a stale position.
     */
    private ContentObserver positionObserver;

    /**
     * Request code that separates the product selection result from results forwarded to
     * positionController.
     */
    private static final int PICK_PRODUCT = 9122;
    private ArrayAdapter<SpinnerItem> powerAdapter;
    private TransmitterPowerLevel currentPowerLevel;


    /**
     * Pairs a power level with its display label. toString returns the label because ArrayAdapter
     * shows each item's toString in the spinner.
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

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        AcoLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Preferences.getScreenOrientation(this));

        // The intent's data URI takes precedence, and the saved state is consulted only when there
        // is no intent.
        if (getIntent() != null)
            contractUri = getIntent().getData();
        else if (savedInstanceState != null)
            contractUri = savedInstanceState.getParcelable("contractUri");

        // Without a contract URI nothing can be loaded, so the activity finishes before any view,
        // observer or task is created.
        if (contractUri == null) {
            AcoLog.w(TAG, "no contractUri");
            finish();
            return;
        }

        // Inflate our UI from its XML layout description.
        ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.single_animal_litter_position_creation, null);
        setContentView(root);
        InsetsHelper.handleInsets(root);


        // Places the numeric keyboard at the bottom right of kbgroup with a 20 pixel top margin.
        // attachTo(root) lets it serve the input fields inside root.
        ViewGroup kbg = (ViewGroup) root.findViewById(R.id.kbgroup);
        keyboard = new NumericKeyboard(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        kbg.addView(keyboard.getKeyboardView(), params);

        kbg.recomputeViewAttributes(keyboard.getKeyboardView());
        keyboard.attachTo(root);


        detailGroup = (ViewGroup) root.findViewById(R.id.group);
        messageView = (TextView) root.findViewById(R.id.message);
        messageGroup = (ViewGroup) root.findViewById(R.id.messageGroup);
        // The message area stays hidden until a prompt, validation failure or scan error needs
        // showing.
        messageGroup.setVisibility(View.GONE);


        positionModel = new PositionModel();

        final Handler positionRefreshHandler = new PositionRefreshHandler();

        // The controller builds the detail view from positionModel and also receives activity
        // results whose request code is not PICK_PRODUCT.
        positionController = new PositionDetailController(positionModel, this, null);

        // The observer has a null handler, so onChange may arrive on a binder thread rather than
        // the main thread. It therefore only posts a message to the handler.
        positionObserver = new ContentObserver(null) {

            // True when child equals parent, or when parent's path segments are a prefix of
            // child's. For example, a/b is the parent of a/b/c, but not of a/c/d or of a.
            private boolean isParent(Uri parent, Uri child) {
                List<String> parentSegments = parent.getPathSegments();
                List<String> childSegments = child.getPathSegments();

                if (parentSegments.size() == childSegments.size())
                    return parent.equals(child);
                else if (parentSegments.size() < childSegments.size()) {
                    for (int i = 0; i < parentSegments.size(); i++)
                        if (!parentSegments.get(i).equals(childSegments.get(i)))
                            return false;
                    return true;

                }
                return false;
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                AcoLog.d(TAG, "on position change");
                if (currentPositionData == null)

                    return;

                // Null URIs and URIs with fewer than two segments count as relevant. Any other URI
                // must lie at or under the current position's URI, or it is ignored.
                if (uri != null && uri.getPathSegments().size() >= 2 && !isParent(currentPositionData.getPositionUri(), uri))
                    return;
                AcoLog.d(TAG, "queue refresh");
                // Removing the pending message before sending a new one delayed by 300 ms
                // coalesces bursts: changes at 0 ms and 200 ms produce a single refresh at about
                // 500 ms. The lock keeps each remove-and-send pair together across threads.
                Message m = Message.obtain(positionRefreshHandler, 1);
                synchronized (positionRefreshHandler) {
                    positionRefreshHandler.removeMessages(1);
                    positionRefreshHandler.sendMessageDelayed(m, 300);
                }
            }
        };


        Spinner powerSpinner = (Spinner) findViewById(R.id.power);
        powerAdapter = new ArrayAdapter<SpinnerItem>(this,
                android.R.layout.simple_spinner_item);
        powerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        powerSpinner.setAdapter(powerAdapter);
        // Adds one item per level in enum order, so an adapter position equals the level's
        // ordinal. readData relies on this for setSelection(ordinal) and for getItem(position).
        for (TransmitterPowerLevel level : TransmitterPowerLevel.values()) {
            powerAdapter.add(new SpinnerItem(level, getResources().getString(R.string.scan_power_level, level.getPercentage())));
        }

        // Runs asynchronously. Its onPostExecute fills the model, shows the position or a prompt,
        // and wires the power spinner.
        readData();
        final ImageButton closeBtn = (ImageButton) root.findViewById(R.id.close_button);
        // ContractCloser returns a validation message when closing is refused, and the activity
        // then stays open to show it. A null result means the work is done and the activity
        // finishes.
        closeBtn.setOnClickListener(b -> new ContractCloser() {
            protected void onPostExecute(String result) {
                if (result != null) {
                    messageView.setText(result);
                    messageGroup.setVisibility(View.VISIBLE);
                } else
                    finish();
            }
        }.execute());

        searchBtn = (ImageButton) root.findViewById(R.id.search_button);

        searchBtn.setOnClickListener(b -> searchProductOnClick());

        final ImageButton cancelBtn = (ImageButton) root.findViewById(R.id.cancel_button);

        // Discards the open position's entries by replacing it with a fresh position for the same
        // mother, or ends the contract when it has no positions left.
        cancelBtn.setOnClickListener(b -> deleteCurrentPosition());


        // Queries the provider synchronously on the main thread to set the title.
        setEventType(contractUri);
    }

    private void readData() {
        new ReadData() {
            // With no position loaded, the user must first pick or scan a mother, so search is
            // enabled and a prompt is shown. Otherwise the mother is already fixed and search is
            // disabled.
            protected void onPostExecute(Void result) {

                positionModel.setBusiness(businessData);

                positionModel.setContract(contractData);
                if (currentPositionData == null) {
                    searchBtn.setEnabled(true);
                    messageView.setText(R.string.select_mother);
                    messageGroup.setVisibility(View.VISIBLE);
                } else {
                    searchBtn.setEnabled(false);
                }
                displayNewPosition();

                Spinner powerSpinner = (Spinner) findViewById(R.id.power);
                // The selection is applied before the listener is attached.
                powerSpinner.setSelection(currentPowerLevel.ordinal());
                powerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long id) {
                        currentPowerLevel = powerAdapter.getItem(position).level;
                        // Stores the level's ordinal under a key per contract type; for contract
                        // type id 3 the key is "scanPower_3". ReadData reads the same key, with 0
                        // as the default.
                        String key = "scanPower_" + contractData.getContractType().getContractTypeId();
                        Preferences.Editor e = Preferences.getEditor(SingleAnimalLitterPositionCreationActivity.this);
                        e.getEditor().putInt(key, currentPowerLevel.ordinal());
                        e.apply();
                        AcoLog.d(TAG, key + " -> " + currentPowerLevel.ordinal());
                        setPowerLevel(powerAdapter.getItem(position).level);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                setPowerLevel(currentPowerLevel);
            }

        }.execute(contractUri);

    }

    /**
     * Reads the contract's contractType id, then looks up that type's name under the ContractType
     * URI. Each cursor's first row is used without a check that the row exists.
     */
    private void setEventType(Uri contractUri) {
        try (Cursor c = getContentResolver().query(contractUri, new String[]{"contractType"}, null, null, null)) {
            c.moveToNext();
            try (Cursor tc = getContentResolver().query(Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, c.getString(0)), new String[]{"name"}, null, null, null)) {
                tc.moveToNext();
                setTitle(tc.getString(0));
            }
        }
    }

    @Override
    protected void onDestroy() {
        AcoLog.d(TAG, "onDestroy");

        // The observer can still be null here because onCreate finishes early when there is no
        // contract URI.
        if (positionObserver != null)
            getContentResolver().unregisterContentObserver(positionObserver);
        super.onDestroy();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // A chosen product's serverId becomes the productId of a new position inserted under the
        // contract. This happens only while no position is open, so a pick made after the mother
        // is set changes nothing.
        if (requestCode == PICK_PRODUCT) {
            if (resultCode == RESULT_OK) {
                String pos = data.getExtras().getString("serverId");

                if (currentPositionData == null) {
                    ContentValues values = new ContentValues();
                    values.put("productId", pos);
                    Uri his = getContentResolver().insert(
                            Contracts.Position.contentUri(contractData.getContractUri()), values);
                    currentPositionData = LoadPositionTask.getPositionData(his, this);

                    displayNewPosition();
                }
            }
        } else {
            positionController.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Reapplies the scanner power whenever the activity becomes visible again.
        setPowerLevel(currentPowerLevel);
    }

    @Override
    protected void onResume() {
        AcoLog.d(TAG, "onResume");
        super.onResume();
        // Applies the orientation preference again in case it changed while the activity was in
        // the background.
        int orient = getRequestedOrientation();
        int target = Preferences.getScreenOrientation(this);
        if (orient != target)
            setRequestedOrientation(target);
    }

    @Override
    protected void onPause() {
        AcoLog.d(TAG, "onPause");
        super.onPause();
    }


    /**
     * Unregisters the observer first, so it is never registered twice or left on an old position.
     * With no current position, the detail area stays empty and no observer is registered.
     */
    private void displayNewPosition() {
        detailGroup.removeAllViews();

        ContentResolver cr = getContentResolver();

        cr.unregisterContentObserver(positionObserver);
        if (currentPositionData != null) {

            searchBtn.setEnabled(false);

            positionModel.setSelectedPosition(currentPositionData);
            PositionDetailView pdv =
                    positionController.createView(Long.parseLong(positionModel.getSelectedPosition().getPositionUri().getLastPathSegment()), keyboard);
            pdv.setUseFullscreenLayouts(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            detailGroup.addView(pdv, params);
            positionController.refresh();

            detailGroup.recomputeViewAttributes(pdv);
            keyboard.setFocusToFirst();


            // Registered only after the view is built and refreshed, with descendants included so
            // that changes to the position's child rows also trigger a refresh.
            cr.registerContentObserver(currentPositionData.getPositionUri(), true, positionObserver);
        }

    }


    /**
     * Deletes the open position. If the contract then has no positions, the contract is deleted
     * and the activity finishes. Otherwise a blank position for the same mother product is
     * inserted and shown. The product id is read before the delete.
     */
    void deleteCurrentPosition() {
        if (currentPositionData == null)
            return;
        String productId = currentPositionData.getProduct().getServerId();
        getContentResolver().unregisterContentObserver(positionObserver);
        getContentResolver().delete(currentPositionData.getPositionUri(), null, null);

        try (Cursor c = getContentResolver().query(Contracts.Position.contentUri(contractData.getContractUri()), new String[]{BaseColumns._ID}, null, null, null)) {
            if (c.getCount() == 0) {
                getContentResolver().delete(contractData.getContractUri(), null, null);

                finish();
                return;
            }
        }

        ContentValues values = new ContentValues();
        values.put("productId", productId);
        Uri his = getContentResolver().insert(
                Contracts.Position.contentUri(contractData.getContractUri()), values);
        currentPositionData = LoadPositionTask.getPositionData(his, this);
        displayNewPosition();

    }

    private void searchProductOnClick() {
        if (currentPositionData != null) {
            // An open position must pass validation before another mother can be searched for. On
            // failure, the message is shown and nothing is launched.
            Validation.Result result = Validation.validate("", currentPositionData, contractData, this);
            if (!result.isValid) {
                messageView.setText(result.message);
                messageGroup.setVisibility(View.VISIBLE);

                return;
            }
        }
        messageGroup.setVisibility(View.GONE);

        // Starts from the contract type's default classification. When the type needs a
        // partner-specific selection, the first matching classification for the partner replaces
        // it; with no match the default stays.
        String classId = contractData.getContractType().getProductClassificationId();

        if (contractData.getContractType().isPartnerSpecificPositionSelection())
            try (Cursor c = getContentResolver().query(Products.Classification.CONTENT_URI, new String[]{"serverId"}, "partnerId = ?", new String[]{contractData.getPartnerId()}, null)) {

                if (c.getCount() != 1)
                    AcoLog.w(TAG, contractData.getContractType().getName() + " has 0 or >1 filters for " + contractData.getPartnerId());
                if (c.moveToNext())
                    classId = c.getString(0);
            }


        // Launches the product picker restricted to that classification. The result comes back in
        // onActivityResult under PICK_PRODUCT.
        Intent intent = new Intent(Intent.ACTION_PICK, Products.Product.CONTENT_URI,
                this, ProductSelection.class);
        intent.putExtra("classification",
                classId);
        intent.putExtra("title", getResources().getString(R.string.title_mobipic_search_animal));
        intent.putExtra("readOnly", false);
        intent.putExtra("canCreateNew", false);
        startActivityForResult(intent, PICK_PRODUCT);

    }


    @Override
    public void onBarcodeRead(final Barcode barcode) {
        // A scan before the contract has loaded is dropped.
        if (contractData == null) {
            return;
        }
        new ResolveBarcodeTask(this) {
            @Override
            protected void onPostExecute(Item result) {
                AcoLog.d(TAG, "resolve result: " + result.toString());
                switch (result.resolution) {
                    case ERROR:
                        messageView.setText(result.message);
                        messageGroup.setVisibility(View.VISIBLE);
                        break;
                    case POSITION_CREATED:
                        messageGroup.setVisibility(View.GONE);
                        // Stops watching the old position before switching. displayNewPosition
                        // then registers the observer on the new one.
                        if (currentPositionData != null)
                            getContentResolver().unregisterContentObserver(positionObserver);

                        currentPositionData = result.posData;
                        displayNewPosition();
                        break;
                    // The tag was written to the current position's RFID field, so only the
                    // message is cleared and the view is not rebuilt.
                    case RFID_ASSIGNED:
                        messageGroup.setVisibility(View.GONE);
                        break;

                }
            }

        }.execute(barcode, contractData, currentPositionData);
    }


    /**
     * Takes the barcode, the contract data and the current position, in that order, as untyped
     * parameters. It runs all provider work off the main thread and returns an Item that
     * onBarcodeRead's onPostExecute handles on the main thread.
     */
    static class ResolveBarcodeTask extends AsyncTask<Object, Void, ResolveBarcodeTask.Item> {
        private final static String TAG = ResolveBarcodeTask.class.getSimpleName();
        enum Resolution {
            RFID_ASSIGNED, POSITION_CREATED, ERROR
        }

        /**
         * The factories set message only for ERROR and posData only for POSITION_CREATED. The
         * other fields stay null.
         */
        static class Item {

            public final Resolution resolution;
            public final String message;
            public final LoadPositionTask.PositionData posData;

            public Item(Resolution resolution, String message, LoadPositionTask.PositionData posData) {
                this.resolution = resolution;
                this.message = message;
                this.posData = posData;

            }

            @Override
            public String toString() {
                // Used for logging; only errors append their message.
                if (resolution != Resolution.ERROR)
                    return resolution.name();

                return resolution.name() + " " + message;
            }

            static Item assigned() {
                return new Item(Resolution.RFID_ASSIGNED, null, null);
            }

            static Item newPos(LoadPositionTask.PositionData data) {
                return new Item(Resolution.POSITION_CREATED, null, data);
            }

            static Item error(String msg) {
                return new Item(Resolution.ERROR, msg, null);
            }
        }

        final NumberFormat TS_FORMAT = new DecimalFormat("00000000000000");

        private final Context context;

        public ResolveBarcodeTask(Context context) {
            this.context = context;
        }

        @Override
        protected Item doInBackground(Object... params) {
            Barcode barcode = (Barcode) params[0];

            LoadContractTask.ContractData contractData = (LoadContractTask.ContractData) params[1];
            LoadPositionTask.PositionData currentPositionData = (LoadPositionTask.PositionData) params[2];

            // UHF RFID tags are attached to animals under the chosen mother, so a mother must be
            // set first.
            if (barcode.getSymbology() == Symbology.RFID_UHF) {

                if (currentPositionData == null) {
                    return Item.error(context.getResources().getString(R.string.no_mother_set));
                }
                // Without an RFID field in the position's configuration there is nowhere to store
                // the tag, so an error is returned.
                ConfigData currentConfig = currentPositionData.getConfigValues().getWithEditor(ConfigEditor.BARCODE_RFID_UHF);
                if (currentConfig == null)
                    return Item.error("ung\u00fcltige Konfiguration (kein Barcode-Feld)");

                // Rejects a tag that is already stored as a product number, or that the provider's
                // "isRfidUnique" call reports as not unique.
                try (Cursor c = context.getContentResolver().query(Products.Product.WITH_NUMBERS_URI, new String[]{"_id"}, "number = ? ", new String[]{barcode.getData()}, null)) {
                    if (c.moveToNext()) {
                        return Item.error(context.getResources().getString(R.string.rfid_assigned));
                    }
                }
                Bundle result = context.getContentResolver().call(Contracts.Contract.CONTENT_URI, "isRfidUnique", barcode.getData(), null);
                if (!result.getBoolean("isUnique")) {
                    return Item.error(context.getResources().getString(R.string.rfid_assigned));
                }

                // The first tag scanned for the position fills its empty RFID field.
                if (currentConfig.getValue() == null) {
                    ContentValues values = new ContentValues();
                    values.put("stringValue", barcode.getData());
                    context.getContentResolver().update(currentConfig.getUri(), values, null, null);

                    return Item.assigned();
                } else {

                    // The current position already has a tag. It must be valid before it can be
                    // closed.
                    Validation.Result vresult = Validation.validate("", currentPositionData, contractData, context);
                    if (!vresult.isValid)
                        return Item.error(vresult.message);


                    // Rolls over to a new position. It inserts a position for the same mother
                    // product, writes the scanned tag into its RFID field when that field exists,
                    // and closes the old position through the provider's "close" call. For
                    // example, if position A holds tag T1 and T2 is scanned, A is closed and a new
                    // position B holding T2 is returned.
                    String productId = currentPositionData.getProduct().getServerId();

                    ContentValues values = new ContentValues();
                    values.put("productId", productId);
                    Uri his = context.getContentResolver().insert(
                            Contracts.Position.contentUri(contractData.getContractUri()), values);
                    LoadPositionTask.PositionData newPos = LoadPositionTask.getPositionData(his, context);
                    ConfigData conf = newPos.getConfigValues().getWithEditor(ConfigEditor.BARCODE_RFID_UHF);
                    if (conf != null) {
                        ContentValues cv = new ContentValues();
                        cv.put("stringValue", barcode.getData());
                        context.getContentResolver().update(conf.getUri(), cv, null, null);

                    }

                    Bundle b = new Bundle();
                    b.putParcelable("uri", currentPositionData.getPositionUri());
                    context.getContentResolver().call(currentPositionData.getPositionUri(), "close", null, b);

                    return Item.newPos(newPos);


                }

            } else {
                // Any other symbology identifies the mother. It is resolved against the
                // classification's products only while no mother is set.
                if (currentPositionData == null) {
                    String classId = getPosClassId(contractData);
                    String code = searchProduct(barcode, classId);
                    if (code != null) {

                        ContentValues values = new ContentValues();
                        values.put("productId", code);
                        Uri his = context.getContentResolver().insert(
                                Contracts.Position.contentUri(contractData.getContractUri()), values);
                        LoadPositionTask.PositionData positionData = LoadPositionTask.getPositionData(his, context);
                        return Item.newPos(positionData);
                    } else {
                        return Item.error(context.getResources().getString(R.string.mobipig_unknown_barcode, barcode.getData(), barcode.getSymbology().name()));
                    }
                } else {
                    return Item.error(context.getResources().getString(R.string.mother_allready_set));
                }
            }
        }

        /**
         * Uses the same rule as searchProductOnClick: the contract type's classification, replaced
         * by the partner's first matching classification when partner-specific selection is on.
         */
        private String getPosClassId(LoadContractTask.ContractData contractData) {

            String classId = contractData.getContractType().getProductClassificationId();

            if (contractData.getContractType().isPartnerSpecificPositionSelection())
                try (Cursor c = context.getContentResolver().query(Products.Classification.CONTENT_URI, new String[]{"serverId"}, "partnerId = ?", new String[]{contractData.getPartnerId()}, null)) {

                    if (c.getCount() != 1)
                        AcoLog.w(TAG, contractData.getContractType().getName() + " has 0 or >1 filters for " + contractData.getPartnerId());
                    if (c.moveToNext())
                        classId = c.getString(0);
                }

            return classId;
        }


        /**
         * Restricts the scanner helper's candidate ids to products in the given classification and
         * returns the serverId of the first match, or null when none matches.
         */
        private String searchProduct(Barcode barcode, String classId) {
            Set<Long> candidateProducts = ScannerHelper.getCandidateProducts(barcode, context);

            // Adds one placeholder per candidate. Candidates {4, 9} give "classServerId = ? AND
            // _id in (?,?)" with parameters [classId, "4", "9"].
            StringBuilder where = new StringBuilder("classServerId = ? AND " + BaseColumns._ID + " in (");
            List<String> params = new ArrayList<>();
            params.add(classId);
            String comma = "";
            for (Long candidateId : candidateProducts) {
                where.append(comma + "?");
                comma = ",";
                params.add(candidateId.toString());
            }

            where.append(")");

            try (Cursor c = context.getContentResolver().query(Products.Product.CONTENT_URI, new String[]{"serverId"}, where.toString(), params.toArray(new String[0]), null)) {
                if (!c.moveToNext())
                    return null;

                return c.getString(0);
            }
        }
    }


    /**
     * Runs on a background thread and writes the activity's fields directly. It then reads the
     * saved power level, defaulting to the first level.
     */
    class ReadData extends AsyncTask<Uri, Void, Void> {

        @Override
        protected Void doInBackground(Uri... params) {

            businessData = LoadBusinessTask.getBusinessData(SingleAnimalLitterPositionCreationActivity.this);

            contractData = LoadContractTask.getContractData(params[0], SingleAnimalLitterPositionCreationActivity.this);
            // If the contract already has positions, the first one by ascending _id supplies the
            // productId for a newly inserted position, which becomes current. A reopened contract
            // therefore continues with the same mother in a fresh position.
            try (Cursor c = getContentResolver().query(Contracts.Position.contentUri(params[0]), new String[]{"_id", "productId"}, null, null, "_id asc")) {
                if (c.moveToFirst()) {
                    String productId = c.getString(1);
                    ContentValues values = new ContentValues();
                    values.put("productId", productId);
                    Uri his = getContentResolver().insert(
                            Contracts.Position.contentUri(contractData.getContractUri()), values);
                    currentPositionData = LoadPositionTask.getPositionData(his, SingleAnimalLitterPositionCreationActivity.this);

                }
            }

            String key = "scanPower_" + contractData.getContractType().getContractTypeId();
            int level = Preferences.getPrefs(SingleAnimalLitterPositionCreationActivity.this).getInt(key, 0);
            currentPowerLevel = TransmitterPowerLevel.values()[level];
            return null;
        }
    }


    /**
     * Created in onCreate on the main thread, so handleMessage runs there. It reloads the current
     * position and replaces it with the freshly loaded data.
     */
    private class PositionRefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            AcoLog.d(TAG, "handle position refresh");
            if (currentPositionData != null) {
                ContentResolver cr = getContentResolver();

                // The observer is switched off while loading, so the reload's own provider work
                // does not queue further refreshes.
                cr.unregisterContentObserver(positionObserver);
                new LoadPositionTask(SingleAnimalLitterPositionCreationActivity.this) {
                    protected void onPostExecute(LoadPositionTask.PositionData data) {
                        AcoLog.d(TAG, "done loading Position Data ");
                        Uri oldUri = null;
                        if (data != null)
                            oldUri = data.getPositionUri();

                        // The observer is re-registered only for non-null data. A null result
                        // leaves the position unset and the observer off.
                        if (data != null) {
                            cr.registerContentObserver(data.getPositionUri(), true, positionObserver);
                        }


                        currentPositionData = data;
                        positionModel.setSelectedPosition(data);
                        positionController.refresh();
                    }
                }.execute(currentPositionData.getPositionUri());
            } else {
                AcoLog.d(TAG, "position was null");
            }
        }
    }

    /**
     * Returns a message when the open position fails validation, and null once the work is done.
     */
    class ContractCloser extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            if (currentPositionData != null) {
                ConfigData cv = currentPositionData.getConfigValues().getWithEditor(ConfigEditor.BARCODE_RFID_UHF);
                // A missing RFID field counts the same as an empty one.
                Object v = cv != null ? cv.getValue() : null;
                // A position without a tag is discarded rather than closed.
                if (v == null) {
                    getContentResolver().delete(currentPositionData.getPositionUri(), null, null);
                } else {
                    Validation.Result result = Validation.validate("", currentPositionData, contractData, SingleAnimalLitterPositionCreationActivity.this);
                    if (!result.isValid)
                        return result.message;

                    // Stops watching before closing, so the close does not queue a refresh of a
                    // position that is about to be left.
                    getContentResolver().unregisterContentObserver(positionObserver);
                    Bundle b = new Bundle();
                    b.putParcelable("uri", currentPositionData.getPositionUri());
                    getContentResolver().call(currentPositionData.getPositionUri(), "close", null, b);
                }

            }
            // Deletes the contract when it ends up with no positions, such as when the only
            // position was discarded above.
            try (Cursor c = getContentResolver().query(Contracts.Position.contentUri(contractData.getContractUri()), new String[]{"_id"}, null, null, null)) {
                if (c.getCount() == 0) {
                    getContentResolver().delete(contractData.getContractUri(), null, null);

                }
            }

            return null;
        }
    }
}
