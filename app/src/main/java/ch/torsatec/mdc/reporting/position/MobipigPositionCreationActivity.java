/*
 * Lets the user fill one contract with positions, one at a time, showing the current position's
 * detail view next to a numeric on-screen keyboard. A background load fetches the business and
 * contract data and reopens the position with the highest _id. New positions come from a product
 * picker or from scanned barcodes, which ResolveBarcodeTask resolves off the UI thread. Before the
 * screen switches to a new position, the current one is validated and closed through the
 * provider's "close" call. A ContentObserver on the current position schedules a debounced reload
 * through RefreshHandler; it is unregistered around the activity's own writes and registered again
 * when a position is displayed. The close button validates and closes the contract, or deletes it
 * if it holds no positions.
 */
package ch.torsatec.mdc.reporting.position;

import android.content.ContentUris;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.keyboard.MdcKeyboard;
import ch.torsatec.mdc.common.keyboard.NumericKeyboard;
import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.ConfigSet;
import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.provider.tasks.LoadPositionTask;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.contract.StandardValidation;
import ch.torsatec.mdc.reporting.contract.ValidationResult;
import ch.torsatec.mdc.reporting.listviews.ProductSelection;
import ch.torsatec.mdc.reporting.scanner.ScannerAwareActivity;
import ch.torsatec.mdc.reporting.scanner.ScannerHelper;
import ch.torsatec.mdc.reporting.scanner.cache.BarcodeCache;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.welvobex.base.codes.ConfigEditor;

/**
 * Scanner input reaches this activity through the onBarcodeRead override of ScannerAwareActivity.
 */
public class MobipigPositionCreationActivity extends ScannerAwareActivity {

    private static final String TAG = MobipigPositionCreationActivity.class.getSimpleName();

    /**
     * Request code for the product picker. It is used both by the search button and by a scan that
     * resolves to SEARCH_POS_PRODUCT, so onActivityResult tells the two apart only through
     * unknownRfidField and unknownCode.
     */
    private static final int PICK_PRODUCT = 9122;

    private MdcKeyboard keyboard;

    private ViewGroup positionGroup;
    private ViewGroup messageGroup;
    private TextView messageView;
    /**
     * Shared state that positionController renders: business, contract and the selected position.
     */
    private PositionModel positionModel;
    private PositionDetailController positionController;
    /**
     * Watches the current position's URI and its descendants. It is registered only while a
     * position is displayed and no reload is running.
     */
    private ContentObserver positionObserver;

    /**
     * Parent URI for every position query, insert and close in this activity.
     */
    private Uri contractUri;

    /**
     * Set only by a SEARCH_POS_PRODUCT scan result, together with unknownCode. After the picker
     * returns, the scanned code is written into the new position's field with this editor. Both
     * are cleared on every PICK_PRODUCT result and on each search click.
     */
    private ConfigEditor unknownRfidField;
    private Barcode unknownCode;
    
    /**
     * Product ids of the positions present at load time, filled by InitData and reduced by
     * deleteCurrentPosition. The duplicate checks before an insert query the provider instead of
     * reading this set.
     */
    private Set usedProductIds;
    /**
     * Written on InitData's background thread and null until that finishes, which is why
     * onBarcodeRead drops early scans.
     */
    private LoadContractTask.ContractData contractData;
    private LoadBusinessTask.BusinessData businessData;
    /**
     * The position shown on screen, or null when none is open. Every path that replaces it closes
     * or deletes the old one first.
     */
    private LoadPositionTask.PositionData currentPositionData;
    
    final NumberFormat TS_FORMAT = new DecimalFormat("00000000000000" ); 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AcoLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Preferences.getScreenOrientation(this));
        // The intent's data URI takes precedence; the saved state is read only when there is no
        // intent.
        if (getIntent() != null) {
            contractUri = getIntent().getData();
        } else if (savedInstanceState != null) {
            contractUri = savedInstanceState.getParcelable("contractUri");
        }
        // Without a contract there is nothing to edit, so the activity ends before any view or
        // observer is created; onDestroy checks for the missing observer.
        if (contractUri == null) {
            AcoLog.w(TAG, "no contractUri");
            finish();
            return;
        }
        ViewGroup root = (ViewGroup) getLayoutInflater().inflate(R.layout.mobipig_position_creation, null);
        setContentView(root);
        InsetsHelper.handleInsets(root);
        ViewGroup kbgroup = (ViewGroup) root.findViewById(R.id.kbgroup);
        // The keyboard view is pinned to the bottom right of kbgroup with a 20 px top margin, then
        // attached to the root view.
        keyboard = new NumericKeyboard(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 20, 0, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        kbgroup.addView(keyboard.getKeyboardView(), lp);
        kbgroup.recomputeViewAttributes(keyboard.getKeyboardView());
        keyboard.attachTo(root);
        positionGroup = (ViewGroup) root.findViewById(R.id.group);
        messageView = (TextView) root.findViewById(R.id.message);
        messageGroup = (ViewGroup) root.findViewById(R.id.messageGroup);
        // The message area stays hidden until a validation, duplicate or scan error sets its text.
        messageGroup.setVisibility(View.GONE);

        positionModel = new PositionModel();
        positionController = new PositionDetailController(positionModel, this, null);

        // Created on the UI thread, so handleMessage and the reload it starts run on the main
        // looper.
        final Handler refresHandler = new RefreshHandler();
        // Built with a null Handler, so onChange is not guaranteed to run on the UI thread; it
        // only posts a message to refresHandler.
        positionObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                AcoLog.d(TAG, "on position change");
                if (currentPositionData == null) return;
                // A change URI with at least two path segments must be the position URI or lie
                // below it to count. Null or shorter URIs always queue a refresh.
                if (uri != null && uri.getPathSegments().size() >= 2 && !isParent(currentPositionData.getPositionUri(), uri)) {
                    return;
                }
                AcoLog.d(TAG, "queue refresh");
                // Debounce: any pending refresh is removed and a new one is queued 300 ms later. A
                // burst of changes therefore causes one reload, 300 ms after the last change.
                Message msg = Message.obtain(refresHandler, 1);
                synchronized (refresHandler) {
                    refresHandler.removeMessages(1);
                    refresHandler.sendMessageDelayed(msg, 300);
                }
            }

            // Equal segment counts require full Uri equality. A longer child must start with all
            // of the parent's segments, so a/b is a parent of a/b/c but not of a/x/c. A longer
            // parent is never a parent.
            private boolean isParent(Uri parent, Uri child) {
                List<String> parentsegments = parent.getPathSegments();
                List<String> childsegments = child.getPathSegments();

                if (parentsegments.size() == childsegments.size()) {
                    return parent.equals(child);
                } else if (parentsegments.size() < childsegments.size()) {
                    for (int i = 0; i < parentsegments.size(); i++) {
                        if (!parentsegments.get(i).equals(childsegments.get(i))) return false;
                    }

                    return true;
                }

                return false;
            }

        };

        // onPostExecute runs on the UI thread after the loads in doInBackground. It copies the
        // loaded data into the model and shows the reopened position, if there is one.
        InitData initData = new InitData() {
            @Override
            protected void onPostExecute(Void result) {
                positionModel.setBusiness(businessData);
                positionModel.setContract(contractData);
                displayNewPosition();
            }
        };
        initData.execute(contractUri);

        ImageButton btnClose = (ImageButton) root.findViewById(R.id.close_button);
        // ContractCloser does the validation and provider calls in the background. A non-null
        // string is an error to show; null means the contract was closed or deleted, so the
        // activity finishes.
        btnClose.setOnClickListener(view -> new ContractCloser() {
            @Override
            protected void onPostExecute(String s) {
                if (s != null) {
                    messageView.setText(s);
                    messageGroup.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            }
        }.execute());

        ImageButton btnSearch = (ImageButton) root.findViewById(R.id.search_button);
        btnSearch.setOnClickListener(view -> searchProductOnClick());

        ImageButton btnDelete = (ImageButton) root.findViewById(R.id.cancel_button);
        btnDelete.setOnClickListener(view -> deleteCurrentPosition());

        // Runs synchronously on the UI thread, after the background load has already started.
        setEventType(contractUri);
    }

    /**
     * Reads the contract's contractType id and appends it to the ContractType URI. The window
     * title is set to that type's name, and both rows are expected to exist.
     */
    private void setEventType(Uri contractUri) {
        try (Cursor contractCursor = getContentResolver().query(contractUri, new String[]{"contractType"}, null, null, null)) {
            contractCursor.moveToNext();
            Uri contractTypeUri = Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, contractCursor.getString(0));
            try (Cursor contractTypeCursor = getContentResolver().query(contractTypeUri, new String[]{"name"}, null, null, null)) {
                contractTypeCursor.moveToNext();
                setTitle(contractTypeCursor.getString(0));
            }
        }
    }

    @Override
    protected void onDestroy() {
        AcoLog.d(TAG, "onDestroy");
        // The observer is still null when onCreate returned early for a missing contract URI.
        if (positionObserver != null) getContentResolver().unregisterContentObserver(positionObserver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_PRODUCT) {
            if (resultCode == RESULT_OK) {
                // The picker returns the chosen product's serverId extra.
                String productId = data.getExtras().getString("serverId");
                boolean findDoubled = false;
                // Scans every position of the contract. If any already uses this product, only a
                // message is shown and no position is created.
                try (Cursor doubledCursor = getContentResolver().query(Contracts.Position.contentUri(contractUri), new String[]{"productId"}, null, null, null)) {
                    while (doubledCursor.moveToNext()) {
                        if (productId.equals(doubledCursor.getString(0))) {
                            findDoubled = true;
                        }
                    }
                }

                if (findDoubled) {
                    messageView.setText(getResources().getString(R.string.mobipig_product_has_anoter_position, productId));
                    messageGroup.setVisibility(View.VISIBLE);
                } else {
                    // Unregistered so that closing the old position and inserting the new one do
                    // not queue a refresh; displayNewPosition registers it again on the new
                    // position.
                    getContentResolver().unregisterContentObserver(positionObserver);
                    if (currentPositionData != null) {
                        Bundle callBundle = new Bundle();
                        callBundle.putParcelable("uri", currentPositionData.getPositionUri());
                        // The old position is closed without validating it here. Validation
                        // already ran before the picker opened, either in searchProductOnClick or
                        // in ResolveBarcodeTask.
                        getContentResolver().call(currentPositionData.getPositionUri(), "close", null, callBundle);
                    }
                    ContentValues values = new ContentValues();
                    values.put("productId", productId);
                    // The position is inserted with only its productId, and the returned URI is
                    // loaded synchronously on the UI thread.
                    Uri uri = getContentResolver().insert(Contracts.Position.contentUri(contractData.getContractUri()), values);
                    currentPositionData = LoadPositionTask.getPositionData(uri, this);
                    displayNewPosition();
                    // Applies only when the picker was opened for an unknown RFID scan. The code
                    // goes into the matching field of the new position, and the code-to-product
                    // pair is cached so the next scan of this tag finds the product through
                    // rfidCache.
                    if (unknownRfidField != null && unknownCode != null) {
                        ConfigData configData = currentPositionData.getConfigValues().getWithEditor(unknownRfidField);
                        ContentValues newValue = new ContentValues();
                        newValue.put("stringValue", unknownCode.getData());
                        getContentResolver().update(configData.getUri(), newValue, null, null);
                        new BarcodeCache(this).add(unknownCode, productId);
                    }
                }

            }
            // Cleared on every PICK_PRODUCT result, cancelled ones included, so stale scan data
            // cannot attach to a later pick.
            unknownRfidField = null;
            unknownCode = null;
        } else {
            // All other request codes come from pickers that the detail controller started.
            positionController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        AcoLog.d(TAG, "onResume");
        super.onResume();

        // The preference may have changed while the activity was paused, so it is checked again
        // here.
        int currentRotation = getRequestedOrientation();
        int neededRotation = Preferences.getScreenOrientation(this);
        if (currentRotation != neededRotation) {
            setRequestedOrientation(neededRotation);
        }
    }

    @Override
    protected void onPause() {
        AcoLog.d(TAG, "onPause");
        super.onPause();
    }


    /**
     * Rebuilds the detail area from currentPositionData. When that is null, the area stays empty
     * and the observer is not registered again; the callers unregister it beforehand.
     */
    private void displayNewPosition() {
        positionGroup.removeAllViews();

        if (currentPositionData != null) {
            positionModel.setSelectedPosition(currentPositionData);
            // The view id is the position URI's last path segment parsed as a long, so ".../42"
            // gives 42.
            PositionDetailView newView = positionController.createView(Long.parseLong(positionModel.getSelectedPosition().getPositionUri().getLastPathSegment()), keyboard);
            newView.setUseFullscreenLayouts(true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            positionGroup.addView(newView, layoutParams);
            positionController.refresh();
            positionGroup.recomputeViewAttributes(newView);

            keyboard.setFocusToFirst();
            // Unregistering first keeps a repeated display from registering the observer twice.
            // notifyForDescendants is true, so changes to URIs below the position also notify.
            getContentResolver().unregisterContentObserver(positionObserver);
            getContentResolver().registerContentObserver(currentPositionData.getPositionUri(), true, positionObserver);
        }
    }


    /**
     * Unregisters first so that deleting the row does not queue a reload of a position that no
     * longer exists. Afterwards the screen shows no position.
     */
    void deleteCurrentPosition() {
        if (currentPositionData == null) return;

        getContentResolver().unregisterContentObserver(positionObserver);
        usedProductIds.remove(currentPositionData.getProduct().getServerId());
        getContentResolver().delete(currentPositionData.getPositionUri(), null, null);
        currentPositionData = null;
        displayNewPosition();
    }

    private void searchProductOnClick() {
        // Cleared so that the picker result is treated as a plain product choice, not as the
        // answer to an unknown RFID scan.
        unknownRfidField = null;
        unknownCode = null;
        if (currentPositionData != null) {
            // The current position must be valid before the user can move on. On failure the
            // message is shown and no picker opens.
            Validation.Result result = Validation.validate("", currentPositionData, contractData, this);
            if (!result.isValid) {
                messageView.setText(result.message);
                messageGroup.setVisibility(View.VISIBLE);
                return;
            }
        }
        messageGroup.setVisibility(View.GONE);

        // The default classification comes from the contract type. For partner-specific selection,
        // the classification with the contract's partnerId replaces it: the first row if there are
        // several, the default if there are none. getPosClassId repeats this logic for scans.
        String posClassId = contractData.getContractType().getProductClassificationId();
        if (contractData.getContractType().isPartnerSpecificPositionSelection()) {
            try (Cursor c = getContentResolver().query(Products.Classification.CONTENT_URI, new String[]{"serverId"}, "partnerId = ?", new String[]{contractData.getPartnerId()}, null)) {
                if (c.getCount() != 1) AcoLog.w(TAG, contractData.getContractType().getName() + " has 0 or >1 filters for " + contractData.getPartnerId());
                if (c.moveToNext()) {
                    posClassId = c.getString(0);
                }
            }
        }

        // The picker is limited to that classification and cannot create new products.
        Intent intent = new Intent(Intent.ACTION_PICK, Products.Product.CONTENT_URI, this, ProductSelection.class);
        intent.putExtra("classification", posClassId);
        intent.putExtra("title", getResources().getString(R.string.title_mobipic_search_animal));
        intent.putExtra("readOnly", false);
        intent.putExtra("canCreateNew", false);

        startActivityForResult(intent, PICK_PRODUCT);

    }


    @Override
    public void onBarcodeRead(Barcode code) {
        // A scan before the contract has loaded is dropped.
        if (contractData == null) {
            return;
        }
        // Resolution runs in the background; onPostExecute runs on the UI thread and acts on
        // item.resolution.
        ResolveBarcodeTask resolveBarcodeTask = new ResolveBarcodeTask(this) {
            @Override
            protected void onPostExecute(Item item) {
                AcoLog.d(MobipigPositionCreationActivity.TAG, "resolve result: " + item.toString());
                switch (item.resolution) {
                    // The background step already wrote the value into a field, so only the
                    // message area needs updating.
                    case STORED_IN_FIELD:
                    case STORED_AS_2ND_PRODUCT:
                        messageGroup.setVisibility(View.GONE);
                        break;
                    case ERROR:
                        messageView.setText(item.message);
                        messageGroup.setVisibility(View.VISIBLE);
                        break;
                    // The task has already validated the old position and inserted the new one.
                    // The old position is closed here before the switch.
                    case POSITION_CREATED:
                        messageGroup.setVisibility(View.GONE);
                        if (currentPositionData != null) {
                            getContentResolver().unregisterContentObserver(positionObserver);
                            Bundle callBundle = new Bundle();
                            callBundle.putParcelable("uri", currentPositionData.getPositionUri());
                            getContentResolver().call(currentPositionData.getPositionUri(), "close", null, callBundle);
                        }

                        currentPositionData = item.posData;
                        displayNewPosition();

                        break;
                    // The product is unknown, but the template has a field for this code. The code
                    // and editor are kept, and the picker opens on the position classification;
                    // onActivityResult then creates the position and fills the field.
                    case SEARCH_POS_PRODUCT:
                        messageGroup.setVisibility(View.GONE);
                        unknownCode = item.barcode;
                        unknownRfidField = item.editor;
                        Intent intent = new Intent(Intent.ACTION_PICK, Products.Product.CONTENT_URI, MobipigPositionCreationActivity.this, ProductSelection.class);
                        intent.putExtra("classification", item.classificationId);
                        intent.putExtra("title", getResources().getString(R.string.title_mobipic_unknow_rfid));
                        intent.putExtra("readOnly", false);
                        intent.putExtra("canCreateNew", false);

                        startActivityForResult(intent, PICK_PRODUCT);
                        break;
                }
            }
        };

        // Arguments are read by position in doInBackground; the current position may be null.
        resolveBarcodeTask.execute(code, contractData, currentPositionData);
    }

    /**
     * Returns an error message, or null when done. Steps: validate and close the current position,
     * delete the contract if it has no positions, otherwise validate the contract and close it.
     */
    class ContractCloser extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            if (currentPositionData != null) {
                Validation.Result result = Validation.validate("", currentPositionData, contractData, MobipigPositionCreationActivity.this);
                if (!result.isValid) {
                    return result.message;
                }

                // Stops refreshes before the close call changes the position.
                getContentResolver().unregisterContentObserver(positionObserver);
                Bundle callBundle = new Bundle();
                callBundle.putParcelable("uri", currentPositionData.getPositionUri());
                getContentResolver().call(currentPositionData.getPositionUri(), "close", null, callBundle);
            }

            // An empty contract is deleted instead of closed, and null lets the activity finish.
            try (Cursor cur = getContentResolver().query(Contracts.Position.contentUri(contractData.getContractUri()), new String[]{"_id"}, null, null, null)) {
                if (cur.getCount() == 0) {
                    getContentResolver().delete(contractData.getContractUri(), null, null);

                    return null;
                }
            }

            // If contract validation fails, its message is returned and the contract stays open,
            // although the current position has already been closed.
            ValidationResult result = StandardValidation.validateContract(contractData, MobipigPositionCreationActivity.this);
            if (!result.isValid()) {
                return result.getMessage();
            } else {
                Bundle callBundle = new Bundle();
                callBundle.putParcelable("uri", contractData.getContractUri());
                getContentResolver().call(contractData.getContractUri(), "close", null, callBundle);
            }

            return null;
        }
    }

    /**
     * Loads business and contract data, then reads every position ordered by _id ascending. Each
     * row's productId is collected, and the last row's _id is kept, so the highest _id becomes the
     * reopened position.
     */
    class InitData extends AsyncTask<Uri, Void, Void> {

        @Override
        protected Void doInBackground(Uri... params) {
            businessData = LoadBusinessTask.getBusinessData(MobipigPositionCreationActivity.this);
            contractData = LoadContractTask.getContractData(params[0], MobipigPositionCreationActivity.this);

            usedProductIds = new HashSet();
            Cursor cursor = null;
            long lastPositionId = -1;
            try {
                cursor = getContentResolver().query(Contracts.Position.contentUri(params[0]), new String[]{"_id", "productId"}, null, null, "_id asc");
                while (cursor.moveToNext()) {
                    lastPositionId = cursor.getInt(0);
                    usedProductIds.add(cursor.getString(1));
                }

            } finally {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
            // With no positions, lastPositionId stays -1 and the screen starts without a position.
            if (lastPositionId > 0) {
                Uri openPosUri = ContentUris.withAppendedId(Contracts.Position.contentUri(contractUri), lastPositionId);
                currentPositionData = LoadPositionTask.getPositionData(openPosUri, MobipigPositionCreationActivity.this);
            }
            return null;
        }

    }

    /**
     * Handles message 1 queued by positionObserver. It reloads the current position asynchronously
     * with the observer unregistered, so the load cannot trigger itself.
     */
    private class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            AcoLog.d(TAG, "handle refresh");
            if (currentPositionData != null) {
                getContentResolver().unregisterContentObserver(positionObserver);
                new LoadPositionTask(MobipigPositionCreationActivity.this) {
                    @Override
                    protected void onPostExecute(LoadPositionTask.PositionData data) {
                        Uri posUri = null;
                        AcoLog.d(MobipigPositionCreationActivity.TAG, "done loading Position Data ");
                        // If the activity was destroyed during the load, the result is discarded
                        // and the observer stays unregistered.
                        if (MobipigPositionCreationActivity.this.isDestroyed()) return;
                        if (data != null) {
                            posUri = data.getPositionUri();
                        }
                        // A null result leaves the observer off and clears the current position,
                        // and the model and controller are refreshed with null.
                        if (data != null) {
                            getContentResolver().registerContentObserver(data.getPositionUri(), true, positionObserver);
                        }
                        MobipigPositionCreationActivity.this.currentPositionData = data;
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
     * Static, so it holds only the Context passed in. Steps, in order: check symbology, store an
     * FDX tag in the open position's RFID field, search the position classification and create a
     * new position, search the open position's filter for a second product, and finally check the
     * template for a field that could take the code. Whatever remains is an unknown-barcode error.
     */
    static class ResolveBarcodeTask extends AsyncTask<Object, Void, ResolveBarcodeTask.Item> {

        private static final String TAG = ResolveBarcodeTask.class.getSimpleName();

        final NumberFormat TS_FORMAT = new DecimalFormat("00000000000000" ); 
        
        private final Context context;
        private final BarcodeCache rfidCache;

        public ResolveBarcodeTask(Context context) {
            this.context = context;
            this.rfidCache = new BarcodeCache(context);
        }

        @Override
        protected Item doInBackground(Object... params) {
            Barcode barcode = (Barcode) params[0];
            LoadContractTask.ContractData contractData = (LoadContractTask.ContractData) params[1];
            LoadPositionTask.PositionData posData = (LoadPositionTask.PositionData) params[2];

            // Only EAN13, QR and RFID_FDX pass; any other symbology returns an error naming it.
            if (barcode.getSymbology() != Symbology.EAN13 && barcode.getSymbology() != Symbology.QR && barcode.getSymbology() != Symbology.RFID_FDX) {
                return Item.error(context.getResources().getString(R.string.mobipig_unnkown_symbology, barcode.getSymbology().name()));
            }


            // With an open position that has a BARCODE_RFIDM field, an FDX tag is stored in that
            // field and cached against the position's product. No product search runs.
            if (posData != null && barcode.getSymbology() == Symbology.RFID_FDX) {
                ConfigData rfidField = posData.getConfigValues().getWithEditor(ConfigEditor.BARCODE_RFIDM);
                if (rfidField != null) {
                    ContentValues newValue = new ContentValues();
                    newValue.put("stringValue", barcode.getData());
                    context.getContentResolver().update(rfidField.getUri(), newValue, null, null);
                    new BarcodeCache(context).add(barcode, posData.getProduct().getServerId());
                    return Item.storedInField();
                }
            }


            // Searches within the same classification the search button uses.
            String serverId = searchProduct(barcode, getPosClassId(contractData));

            if (serverId != null) {
                // Duplicates are checked against the provider's current positions. An already used
                // product gives an error and no insert.
                if (usedProducts(contractData.getContractUri()).contains(serverId)) {
                    return Item.error(context.getResources().getString(R.string.mobipig_product_has_anoter_position, serverId));
                } else {
                    if (posData != null) {
                        // The open position is validated before a new one is inserted, but it is
                        // not closed here; the activity closes it on POSITION_CREATED.
                        Validation.Result result = Validation.validate("", posData, contractData, context);
                        if (!result.isValid) {
                            return Item.error(result.message);
                        }
                    }

                    ContentValues values = new ContentValues();
                    values.put("productId", serverId);
                    Uri uri = context.getContentResolver().insert(Contracts.Position.contentUri(contractData.getContractUri()), values);
                    LoadPositionTask.PositionData newPosData= LoadPositionTask.getPositionData(uri, context);
                    return Item.positionCreated(newPosData);
                }
            }

            // Second chance: if the open position has both PRODUCTA_FILTER and PRODUCTA_PRODUCT
            // fields, the filter field's value is used as the classification, and a hit is written
            // into the product field.
            if (posData != null) {
                ConfigData productFilter = posData.getConfigValues().getWithEditor(ConfigEditor.PRODUCTA_FILTER);
                ConfigData prodcut = posData.getConfigValues().getWithEditor(ConfigEditor.PRODUCTA_PRODUCT);

                if (productFilter != null && prodcut != null) {
                    serverId = searchProduct(barcode, (String) productFilter.getValue());
                    if (serverId != null) {
                        ContentValues newValue = new ContentValues();
                        newValue.put("stringValue", serverId);
                        context.getContentResolver().update(prodcut.getUri(), newValue, null, null);
                        return Item.storedAs2ndProduct();
                    }
                }
            }

            // Last step: the contract type's position template decides whether this code may
            // identify a product still to be picked.
            String posTemplateId = contractData.getContractType().getPositionTemplateId();
            if (posTemplateId != null) {
                ConfigSet productConfig = getProductConfig(posTemplateId);
                ConfigEditor idEditor = null;
                // Only RFID_FDX maps to an editor. EAN13 and QR leave idEditor null and end in the
                // unknown-barcode error.
                switch (barcode.getSymbology()) {
                    case RFID_FDX:
                        idEditor = ConfigEditor.BARCODE_RFID;
                        break;
                }
                ConfigData codeField = productConfig.getWithEditor(idEditor);
                if (idEditor != null && codeField != null) {
                    if (codeField.getInputMask() != null) {
                        // Pattern.matches requires the mask to match the whole code, not just part
                        // of it.
                        if (!Pattern.matches(codeField.getInputMask(), barcode.getData())) {
                            return Item.error(context.getResources().getString(R.string.mobipig_invalid_barcode, barcode.getData()));
                        }
                    }
                    if (posData != null) {
                        Validation.Result result = Validation.validate("", posData, contractData, context);
                        if (!result.isValid) {
                            return Item.error(result.message);
                        }
                    }
                    return Item.searchPosProduct(idEditor, barcode, getPosClassId(contractData));
                }
            }

            return Item.error(context.getResources().getString(R.string.mobipig_unknown_barcode, barcode.getData(), barcode.getSymbology().name()));
        }

        /**
         * Returns the contract type's classification, or, for partner-specific selection, the
         * first Classification row for the contract's partner. The default is kept when no row
         * exists.
         */
        private String getPosClassId(LoadContractTask.ContractData contractData) {
            String posClassId = contractData.getContractType().getProductClassificationId();
            if (contractData.getContractType().isPartnerSpecificPositionSelection()) {
                try (Cursor c = context.getContentResolver().query(Products.Classification.CONTENT_URI, new String[]{"serverId"}, "partnerId = ?", new String[]{contractData.getPartnerId()}, null)) {
                    if (c.getCount() != 1) AcoLog.w(TAG, contractData.getContractType().getName() + " has 0 or >1 filters for " + contractData.getPartnerId());
                    if (c.moveToNext()) {
                        posClassId = c.getString(0);
                    }
                }
                return posClassId;
            } else {
                return posClassId;
            }
        }

        /**
         * Reads every config row of the template product into an array sized by the cursor's row
         * count.
         */
        private ConfigSet getProductConfig(String posTemplateId) {
            Uri productTemplateUri = Uri.withAppendedPath(Products.Product.CONTENT_URI, posTemplateId);
            Uri configUri = Products.ConfigProduct.contentUri(productTemplateUri);
            try (Cursor c = context.getContentResolver().query(configUri, ConfigData.PROJECTION, null, null, null)) {
                ConfigData[] configValue = new ConfigData[c.getCount()];
                int cnt = 0;
                while (c.moveToNext()) {
                    configValue[cnt] = new ConfigData(configUri, c);
                    cnt++;
                }
                return new ConfigSet(configValue);
            }
        }

        /**
         * Reads every position's productId from the provider at call time.
         */
        private Set<String> usedProducts(Uri contractUri) {
            Set<String> returnValue = new HashSet<>();
            try (Cursor c = context.getContentResolver().query(Contracts.Position.contentUri(contractUri), new String[]{"productId"}, null, null, null)) {
                while (c.moveToNext()) {
                    returnValue.add(c.getString(0));
                }
            }

            return returnValue;
        }

        /**
         * Returns the serverId of the first matching product in the given classification, or null.
         */
        private String searchProduct(Barcode code, String filterClassServerId) {
            // A cached RFID hit decides the answer alone: the product is returned only if it
            // belongs to the classification, otherwise null, with no fallback to the candidate
            // search.
            if (code.getSymbology() == Symbology.RFID_FDX || code.getSymbology() == Symbology.RFID_UHF) {
                String productServerId = rfidCache.get(code);
                if (productServerId != null) {
                    try (Cursor c = context.getContentResolver().query(Products.Product.CONTENT_URI,
                            new String[]{"serverId"},
                            "classServerId = ? " + " AND " + "serverId = ?",
                            new String[]{filterClassServerId, productServerId},
                            null)) {
                        if (c.moveToNext()) {
                            return c.getString(0);
                        } else {
                            return null;
                        }
                    }
                }
            }

            // For a cache miss or another symbology, ScannerHelper supplies candidate row ids and
            // each gets its own placeholder. Candidates {3, 8} give "classServerId = ? AND _id in
            // (?,?)" with arguments [class, "3", "8"].
            Set<Long> candidates = ScannerHelper.getCandidateProducts(code, context);
            StringBuilder whereClause = new StringBuilder("classServerId = ? AND _id in (");
            List<String> selectionArgs = new ArrayList<>();
            selectionArgs.add(filterClassServerId);
            String sep = "";
            for (Long candId : candidates) {
                whereClause.append(sep + "?");
                selectionArgs.add(candId.toString());
                sep = ",";
            }
            whereClause.append(")");

            try (Cursor c = context.getContentResolver().query(Products.Product.CONTENT_URI,
                    new String[]{"serverId"},
                    whereClause.toString(),
                    selectionArgs.toArray(new String[0]),
                    null)) {
                if (c.moveToNext()) {
                    return c.getString(0);
                } else {
                    return null;
                }
            }
        }

        /**
         * Tells onPostExecute what the background step did, or what the UI still has to do.
         */
        enum Resolution {
            STORED_IN_FIELD,
            POSITION_CREATED,
            STORED_AS_2ND_PRODUCT,
            SEARCH_POS_PRODUCT,
            ERROR
        }

        /**
         * Carries a resolution plus only the fields that resolution needs; the factory methods
         * leave all other fields null.
         */
        static class Item {
            public final Resolution resolution;
            public final ConfigEditor editor;
            public final Barcode barcode;
            public final String classificationId;
            public final LoadPositionTask.PositionData posData;
            public final String message;

            public Item(Resolution resolution, ConfigEditor editor, Barcode barcode, String classificationId, LoadPositionTask.PositionData posData, String message) {
                this.resolution = resolution;
                this.editor = editor;
                this.barcode = barcode;
                this.classificationId = classificationId;
                this.posData = posData;
                this.message = message;
            }

            @Override
            public String toString() {
                // Used for logging; only ERROR includes its message.
                if (resolution != Resolution.ERROR) {
                    return resolution.name();
                } else {
                    return resolution.name() + " " + message;
                }
            }

            static Item storedInField() {
                return new Item(Resolution.STORED_IN_FIELD, null, null, null, null, null);
            }

            static Item positionCreated(LoadPositionTask.PositionData posData) {
                return new Item(Resolution.POSITION_CREATED, null, null, null, posData, null);
            }

            static Item storedAs2ndProduct() {
                return new Item(Resolution.STORED_AS_2ND_PRODUCT, null, null, null, null, null);
            }

            /**
             * The editor and barcode are kept by the activity until the picker returns;
             * classificationId restricts the picker.
             */
            static Item searchPosProduct(ConfigEditor editor, Barcode barcode, String classificationId) {
                return new Item(Resolution.SEARCH_POS_PRODUCT, editor, barcode, classificationId, null, null);
            }

            static Item error(String message) {
                return new Item(Resolution.ERROR, null, null, null, null, message);
            }
        }

    }

}
