/*
 * Lets the user pick or scan an animal for a contract, creates a contract position for it through
 * the content provider, and shows an editor for that position until it is closed or deleted. The
 * screen switches between an animal-selection mode and a data-entry mode; setDialogState swaps the
 * visible buttons and panels, and button clicks and onBarcodeRead act according to the current
 * mode. Animal lookup or creation and position insertion run on a background thread in
 * processSelectedAnimal; handleProcessAnimalResult applies the result, and displayNewPosition
 * builds the editor and registers a ContentObserver on the position URI. Observer changes are
 * batched through PositionRefreshHandler, which reloads the position and registers the observer
 * again. Deleting a position also deletes an animal created from a scanned tag, unless a contract,
 * order, configuration or other product still references it.
 */
package ch.torsatec.mdc.reporting.position;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.keyboard.MdcKeyboard;
import ch.torsatec.mdc.common.keyboard.NumericKeyboard;
import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.widget.MdcAlertDialogBuilder;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.provider.tasks.LoadPositionTask;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.listviews.ProductSelection;
import ch.torsatec.mdc.reporting.scanner.ScannerAwareActivity;
import ch.torsatec.mdc.reporting.scanner.ScannerHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.welvobex.base.codes.NumberScope;
import net.welvobex.base.codes.NumberType;
import net.welvobex.model.admin1.cci.EditMask;
import net.welvobex.model.interface1.cci.ProductType;

/**
 * Activity to create sample positions for entering fecal data.
 */
public class FecalSamplePositionCreationActivity extends ScannerAwareActivity {
    private static final String TAG = "FecalSamplePositionCreationActivity";
    /**
     * Bundle keys for the open position's URI and the id of the animal created for it;
     * onSaveInstanceState writes them only in data-entry mode, and onCreate reads them back.
     */
    private static final String STATE_POSITION = "fecalSample.position";
    private static final String STATE_CREATED_ANIMAL = "fecalSample.createdAnimal";

    /**
     * Request code for the product picker started by searchAnimal; onActivityResult forwards
     * results with any other request code to the position controller.
     */
    private static final int PICK_PRODUCT = 9122;

    /**
     * The two screen modes: choosing an animal, and editing the position created for it.
     */
    static enum DialogState {
        ANIMAL_SELECTION, DATA_ENTRY
    }

    /**
     * Starts in selection mode; setDialogState updates it together with the visibility of the
     * matching controls.
     */
    DialogState dialogState = DialogState.ANIMAL_SELECTION;

    private ViewGroup infoMessageGroup;
    private TextView infoMessageFld;
    private ViewGroup warningMessageGroup;
    private TextView warningMessageFld;
    private ImageButton searchBtn;
    private ImageButton closeBtn;
    private ImageButton cancelBtn;
    private ScrollView scrollView;
    private ViewGroup detailGroup;
    private MdcKeyboard keyboard;
    private ImageButton deleteBtn;

    /**
     * Taken from the intent data in onCreate; the activity finishes at once when it is missing.
     */
    private Uri contractUri;
    private LoadContractTask.ContractData contractData;
    private LoadBusinessTask.BusinessData businessData;
    private PositionModel positionModel;
    private PositionDetailController positionController;
    /**
     * Position being edited; null in selection mode and after a delete. The observer callback and
     * the refresh handler return early while it is null.
     */
    private LoadPositionTask.PositionData currentPositionData;
    /**
     * Server id of an animal created from a scanned tag for the current position; null for an
     * existing animal, and cleared whenever selection mode is entered.
     * deletePositionAndCreatedAnimal uses it to decide whether the animal is deleted as well.
     */
    private String createdAnimalId;
    private ContentObserver positionObserver;
    /**
     * Set after a close attempt fails validation for a reason other than a duplicate sample code,
     * so that a second close press leaves the position without closing it; cleared by every reload
     * and by every state change made from closeCurrentPosition.
     */
    private boolean closeInvalidPosition = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(Preferences.getScreenOrientation(this));

        // Intent data takes precedence; a saved "contractUri" is read only when there is no
        // intent.
        if (getIntent() != null) {
            contractUri = getIntent().getData();
        } else if (savedInstanceState != null) {
            contractUri = savedInstanceState.getParcelable("contractUri");
        }
        // No data can be loaded without a contract, so the activity finishes before inflating its
        // layout; onDestroy checks positionObserver for null because of this path.
        if (contractUri == null) {
            AcoLog.w(TAG, "no contractUri");
            finish();
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fecal_sample_position_creation, null);
        setContentView(view);
        InsetsHelper.handleInsets(view);

        // The numeric keyboard is pinned to the bottom right of its group with a 20 pixel top
        // margin and attached to the whole layout; displayNewPosition passes it to the editor so
        // the position fields use it for input.
        ViewGroup keyboardGroup = (ViewGroup) view.findViewById(R.id.kbgroup);
        keyboard = new NumericKeyboard(this);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 20, 0, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        keyboardGroup.addView(keyboard.getKeyboardView(), params);
        keyboardGroup.recomputeViewAttributes(keyboard.getKeyboardView());
        keyboard.attachTo(view);

        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        detailGroup = (ViewGroup) view.findViewById(R.id.group);
        warningMessageFld = (TextView) view.findViewById(R.id.warningMessage);
        warningMessageGroup = (ViewGroup) view.findViewById(R.id.warningMessageGroup);
        warningMessageGroup.setVisibility(View.GONE);
        infoMessageFld = (TextView) view.findViewById(R.id.infoMessage);
        infoMessageGroup = (ViewGroup) view.findViewById(R.id.infoMessageGroup);
        infoMessageGroup.setVisibility(View.GONE);
        searchBtn = (ImageButton) view.findViewById(R.id.search_button);
        // Each button handler acts only in the mode in which setDialogState shows that button, so
        // a click arriving just after a mode change is ignored.
        searchBtn.setOnClickListener(e -> {
            if (dialogState == DialogState.ANIMAL_SELECTION) {
                searchAnimal();
            }
        });
        cancelBtn = (ImageButton) view.findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(event -> {
                    if (dialogState == DialogState.ANIMAL_SELECTION) {
                        finish();
                    }
                }
        );
        closeBtn = (ImageButton) view.findViewById(R.id.close_button);
        closeBtn.setOnClickListener(event -> {
                    if (dialogState == DialogState.DATA_ENTRY) {
                        closeCurrentPosition();
                    }
                }
        );
        deleteBtn = (ImageButton) view.findViewById(R.id.delete_button);
        deleteBtn.setOnClickListener(event -> {
                    if (dialogState == DialogState.DATA_ENTRY) {
                        deleteCurrentPosition();
                    }
                }
        );

        // The model holds the business, the contract and the selected position; the controller
        // builds and refreshes the editor view from it.
        positionModel = new PositionModel();
        positionController = new PositionDetailController(positionModel, this, null);

        // Created on the main thread without an explicit Looper, so its messages are handled on
        // the UI thread.
        Handler positionRefreshHandler = new PositionRefreshHandler();

        // Registered with a null Handler, so onChange may run off the main thread; for that reason
        // it only posts a message and never touches views.
        positionObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (currentPositionData == null) {
                    return;
                }
                // A refresh is queued when the changed URI is unknown, has fewer than two path
                // segments, or equals or lies below the current position. Example: for position
                // …/contracts/5/positions/9, a change to …/contracts/5/positions/9/details/3
                // matches on the first four segments and queues a refresh.
                if (uri == null || uri.getPathSegments().size() < 2 ||
                        isParent(currentPositionData.getPositionUri(), uri)) {
                    // a product detail has changed
                    AcoLog.d(TAG, "queue refresh");
                    Message refreshMessage =
                            Message.obtain(positionRefreshHandler,
                                    PositionRefreshHandler.MSG_REFRESH_POSITIONS);
                    // Removing before sending means a burst of changes within 300 ms leads to a
                    // single reload; the lock keeps the remove-and-send pair together when
                    // callbacks overlap.
                    synchronized (positionRefreshHandler) {
                        positionRefreshHandler.removeMessages(PositionRefreshHandler.MSG_REFRESH_POSITIONS);
                        positionRefreshHandler.sendMessageDelayed(refreshMessage,
                                PositionRefreshHandler.REFRESH_POSITIONS_DELAY);
                    }
                }
            }

            // With equal segment counts, the two URIs must be fully equal. A longer URI matches
            // when every segment of the parent appears at the same position in it; scheme and
            // authority are not compared then. A shorter URI never matches.
            private boolean isParent(Uri parent, Uri uri) {
                List<String> p = parent.getPathSegments();
                List<String> u = uri.getPathSegments();
                if (p.size() == u.size()) {
                    // need complete match
                    return parent.equals(uri);
                }
                if (p.size() < u.size()) {
                    for (int i = 0; i < p.size(); i++) {
                        if (!p.get(i).equals(u.get(i))) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        };

        // Business and contract are loaded synchronously and placed in the model before any
        // position is shown, because the editor and the validation read them from there.
        businessData = LoadBusinessTask.getBusinessData(this);
        positionModel.setBusiness(businessData);
        contractData = LoadContractTask.getContractData(contractUri, this);
        positionModel.setContract(contractData);
        setTitle(contractUri);

        // When recreated in data-entry mode, the position is reloaded from its saved URI. If it
        // can no longer be loaded, the screen falls back to selection mode and the saved animal id
        // is discarded.
        Uri positionUri =
                savedInstanceState != null ? savedInstanceState.getParcelable(STATE_POSITION) : null;
        if (positionUri != null) {
            currentPositionData = LoadPositionTask.getPositionData(positionUri, this);
            if (currentPositionData != null) {
                createdAnimalId = savedInstanceState.getString(STATE_CREATED_ANIMAL);
                displayNewPosition();
            } else {
                setDialogState(DialogState.ANIMAL_SELECTION);
            }
        } else {
            setDialogState(DialogState.ANIMAL_SELECTION);
        }
    }

    @Override
    protected void onDestroy() {
        // Null only when onCreate finished early because the contract URI was missing.
        if (positionObserver != null) {
            getContentResolver().unregisterContentObserver(positionObserver);
        }
        // Clearing this makes a refresh message that is still pending return early in
        // handleMessage.
        currentPositionData = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved in selection mode, so a recreated activity starts again with animal
        // selection.
        if (dialogState == DialogState.DATA_ENTRY && currentPositionData != null) {
            outState.putParcelable(STATE_POSITION, currentPositionData.getPositionUri());
            outState.putString(STATE_CREATED_ANIMAL, createdAnimalId);
        }
    }

    /**
     * Inner, non-static handler: it reads and replaces the activity's position fields on the UI
     * thread.
     */
    class PositionRefreshHandler extends Handler {
        static final int MSG_REFRESH_POSITIONS = 1;
        static final long REFRESH_POSITIONS_DELAY =
                300L; /* wait for potentially related updates to arrive */

        @Override
        public void handleMessage(Message msg) {
            AcoLog.d(TAG, "handle position refresh");
            if (currentPositionData == null) {
                AcoLog.d(TAG, "position was null");
                return;
            }
            // The observer stays off while the position is reloaded, so that changes made during
            // the load do not queue another refresh. It is registered again only for a non-null
            // result; if the position is gone, it stays off and currentPositionData becomes null.
            getContentResolver().unregisterContentObserver(positionObserver);
            new LoadPositionTask(FecalSamplePositionCreationActivity.this) {
                @Override
                protected void onPostExecute(LoadPositionTask.PositionData result) {
                    AcoLog.d(TAG, "done loading Position Data ");
                    if (result != null) {
                        result.getPositionUri();
                    }
                    if (result != null) {
                        getContentResolver().registerContentObserver(
                                result.getPositionUri(), true, positionObserver);
                    }
                    currentPositionData = result;
                    positionModel.setSelectedPosition(result);
                    positionController.refresh();
                    // Freshly loaded data may be valid now, so the next close attempt starts the
                    // two-press sequence from the beginning.
                    closeInvalidPosition = false;
                }
            }.execute(currentPositionData.getPositionUri());
        }
    }

    private void deleteCurrentPosition() {
        if (currentPositionData != null) {
            // Unregistering first keeps the delete from queuing a refresh of a position that no
            // longer exists.
            getContentResolver().unregisterContentObserver(positionObserver);
            deletePositionAndCreatedAnimal(currentPositionData.getPositionUri(), createdAnimalId,
                    this);
            currentPositionData = null;
        }
        // Entering selection mode also clears createdAnimalId, which has already been passed to
        // the delete.
        setDialogState(DialogState.ANIMAL_SELECTION);
    }

    /**
     * Delete the position and the product if it was created.
     */
    private static void deletePositionAndCreatedAnimal(Uri posUri, String createdAnimalId,
            Context context) {
        boolean needsProductRemoval = false;
        // The position's productId must be read before the delete, because the row no longer
        // exists afterwards. Product removal is considered only when isLocalId accepts the id and
        // the position still points to that animal.
        if (Products.Product.isLocalId(createdAnimalId)) {
            // check if the position was using the created product
            try (Cursor posCursor = context.getContentResolver().query(posUri,
                    new String[]{"productId"}, null, null, null)) {
                needsProductRemoval =
                        posCursor != null && posCursor.moveToFirst() &&
                                createdAnimalId.equals(posCursor.getString(0));
            }
        }

        // If no position row was deleted, or the position used another product, the animal is left
        // untouched.
        int delPos = context.getContentResolver().delete(posUri, null, null);
        if (delPos == 0 || !needsProductRemoval) {
            return;
        }

        // remove created animal if nothing references it
        Uri productUri;
        int r;
        // Looks up the animal's row by requiring serverId and localId both to equal the id and
        // productType to be the ANIMAL ordinal, the same encoding used when the animal is created.
        try (Cursor prodCursor = context.getContentResolver()
                .query(Products.Product.CONTENT_URI, new String[]{"_id"},
                        "serverId = ? AND localId = ? AND productType = ?",
                        new String[]{createdAnimalId, createdAnimalId,
                                Integer.toString(ProductType.ANIMAL.ordinal())}, null)) {
            if (prodCursor != null && prodCursor.moveToFirst()) {
                productUri = ContentUris.withAppendedId(Products.Product.CONTENT_URI, prodCursor.getLong(0));
                // The animal is deleted only when isAnimalReferenced finds no remaining use of it;
                // listeners are notified only if a row was actually deleted.
                if (!isAnimalReferenced(createdAnimalId, productUri, context)) {
                    r = context.getContentResolver().delete(productUri, null, null);
                    if (r > 0) {
                        context.getContentResolver().notifyChange(productUri, null, false);
                    }
                }
            }
        }
    }

    /**
     * Searches in this order and returns true at the first hit: contract related products,
     * transportation groups, order related products, then for each contract its configuration
     * attachments, its positions' productId and each position's configuration, then order
     * positions, product configurations, and finally the parent, option and choice relations of
     * the animal. A null cursor anywhere counts as a reference, so the animal is kept whenever a
     * query cannot run. The cost grows with the number of contracts and positions.
     */
    private static boolean isAnimalReferenced(String createdAnimalId, Uri product, Context context) {
        // search the places that may still reference the animal (contracts, transportation
        // groups, orders, config attachments, related products)

        boolean keep = false;

        // examine contract hierachy
        Uri contract;
        Uri contractAttachments;
        Uri position;
        keep = hasAnimalReference(Contracts.Contract.CONTENT_URI, "relatedProductId",
                createdAnimalId, context);
        if (keep) {
            return true;
        }
        keep = hasAnimalReference(Contracts.TransportationGroup.CONTENT_URI,
                "productId", createdAnimalId, context);
        if (keep) {
            return true;
        }
        keep = hasAnimalReference(Configuration.Order.CONTENT_URI, "relatedProductId",
                createdAnimalId, context);
        if (keep) {
            return true;
        }
        try (Cursor contractCursor = context.getContentResolver()
                .query(Contracts.Contract.CONTENT_URI, new String[]{"_id"}, null, null, null)) {
            if (contractCursor == null) {
                return true;
            }

            while (contractCursor.moveToNext()) {
                contract = ContentUris
                        .withAppendedId(Contracts.Contract.CONTENT_URI, contractCursor.getLong(0));
                contractAttachments = Contracts.ConfigContract.contentUri(contract);
                keep = hasAnimalReference(contractAttachments, "stringValue",
                        createdAnimalId, context);

                if (keep) {
                    return true;
                }

                try (Cursor posCursor = context.getContentResolver()
                        .query(Contracts.Position.contentUri(contract),
                                new String[]{"_id", "productId"}, null,
                                null, null)) {
                    if (posCursor == null) {
                        keep = true;
                        return true;
                    }
                    while (posCursor.moveToNext()) {
                        position = ContentUris.withAppendedId(Contracts.Position.contentUri(contract),
                                posCursor.getLong(0));
                        // The position deleted just before this check is no longer returned, so
                        // only other positions can keep the animal.
                        if (createdAnimalId.equals(posCursor.getString(1))) {
                            keep = true;
                            return true;
                        }
                        keep = hasAnimalReference(Contracts.ConfigPosition.contentUri(position),
                                "stringValue", createdAnimalId, context);
                        if (keep) {
                            return true;
                        }
                    }
                }
            }
        }

        // examine order positions
        try (Cursor orderCursor = context.getContentResolver()
                .query(Configuration.Order.CONTENT_URI, new String[]{"_id"}, null, null, null)) {
            if (orderCursor == null) {
                return true;
            }
            Uri orderUri;
            Uri orderPos;
            while (orderCursor.moveToNext()) {
                orderUri = ContentUris.withAppendedId(Configuration.Order.CONTENT_URI, orderCursor.getLong(0));
                orderPos = Configuration.OrderPosition.contentUri(orderUri);
                if (hasAnimalReference(orderPos, "productId", createdAnimalId,
                        context)) {
                    return true;
                }
            }
        }

        // examine attachement config of products
        Uri configProduct;
        try (Cursor prodCursor = context.getContentResolver()
                .query(Products.Product.CONTENT_URI, new String[]{"_id"}, null, null, null)) {
            if (prodCursor == null) {
                return true;
            }
            Uri prodUri;
            while (prodCursor.moveToNext()) {
                prodUri = ContentUris.withAppendedId(Products.Product.CONTENT_URI, prodCursor.getLong(0));
                configProduct = Products.ConfigProduct.contentUri(prodUri);
                if (hasAnimalReference(configProduct, "stringValue", createdAnimalId,
                        context)) {
                    return true;
                }
            }
        }

        // animals can be part of other products (parents, options, choices)
        Uri[] animPartOfUri = new Uri[]{Products.Product.relParentUri(product),
                Products.Product.optionUri(product), Products.Product.choiceUri(product)};
        boolean refFound;
        for (Uri uri : animPartOfUri) {
            try (Cursor cursor = context.getContentResolver()
                    .query(uri, new String[]{"_id"}, null, null, null)) {
                refFound = cursor == null || cursor.moveToFirst();
            }
            if (refFound) {
                return true;
            }
        }

        // Every path that sets keep to true returns immediately, so keep is false here.
        return keep;
    }

    /**
     * True when any row of the URI has valueColumn equal to prodId, or when the query returns
     * null. The column name is concatenated into the selection, while the id is passed as a bound
     * argument.
     */
    private static boolean hasAnimalReference(Uri uri, String valueColumn, String prodId,
            Context context) {
        boolean hasReferences;
        try (Cursor cursor = context.getContentResolver()
                .query(uri, new String[]{valueColumn}, valueColumn + " = ?", new String[]{prodId},
                        null)) {
            hasReferences = cursor == null || cursor.moveToFirst();
        }
        if (hasReferences) {
            return true;
        }
        return false;
    }

    /**
     * Validation decides the outcome. A duplicate sample code always blocks closing and only shows
     * the message. Any other failure shows the message plus a hint and sets closeInvalidPosition.
     * Example: the first press on an invalid position shows the warning and sets the flag, and the
     * second press returns to selection without calling "close" on the provider.
     */
    private void closeCurrentPosition() {
        if (currentPositionData != null) {
            Validation.Result valid = Validation.validate("", currentPositionData, contractData, this);
            if (!valid.isValid) {
                if (!valid.hasDuplicateSampleCode && closeInvalidPosition) {
                    setDialogState(DialogState.ANIMAL_SELECTION);
                    closeInvalidPosition = false;
                    return;
                }
                infoMessageGroup.setVisibility(View.GONE);
                warningMessageGroup.setVisibility(View.VISIBLE);
                String msg = valid.message;
                if (!valid.hasDuplicateSampleCode) {
                    msg += "\n" + getString(R.string.posfecal_close_invalid_position);
                }
                warningMessageFld.setText(msg);
                // Scrolls to the top so the warning above the editor is visible.
                scrollView.fullScroll(View.FOCUS_UP);
                closeInvalidPosition = !valid.hasDuplicateSampleCode;
                return;
            }
            // For a valid position, the observer is removed before the provider's "close" call so
            // the changes that call makes do not trigger a reload; the URI is passed both as the
            // call target and in the extras.
            getContentResolver().unregisterContentObserver(positionObserver);
            Bundle parms = new Bundle();
            parms.putParcelable("uri",
                    currentPositionData.getPositionUri());
            getContentResolver().call(currentPositionData.getPositionUri(),
                    "close", null, parms);
            setDialogState(DialogState.ANIMAL_SELECTION);
            closeInvalidPosition = false;
            return;
        }
        // Without a position there is nothing to validate, so the screen simply returns to
        // selection mode.
        setDialogState(DialogState.ANIMAL_SELECTION);
    }

    /**
     * Opens the product picker limited to the classification from getAnimalFilter, with creation
     * of new products disabled; the result comes back in onActivityResult as PICK_PRODUCT.
     */
    private void searchAnimal() {
        String animalFilter = getAnimalFilter(contractData, this);
        Intent intent = new Intent(Intent.ACTION_PICK, Products.Product.CONTENT_URI,
                this, ProductSelection.class);
        intent.putExtra("classification",
                animalFilter);
        intent.putExtra("title",
                getResources().getString(R.string.posfecal_search_animal));
        intent.putExtra("readOnly", false);
        intent.putExtra("canCreateNew", false);
        startActivityForResult(intent, PICK_PRODUCT);
    }

    @SuppressWarnings("RestrictedApi")
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Cancelled results are dropped here, including those for requests launched by the
        // position controller.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PICK_PRODUCT:
                // The picker returns the animal's server id; the checks and inserts run in the
                // background, and the result is applied on the UI thread in onPostExecute.
                final String animalId = data.getExtras().getString("serverId");
                warningMessageGroup.setVisibility(View.GONE);
                infoMessageGroup.setVisibility(View.VISIBLE);
                new AsyncTask<Void, Void, ProcessAnimalResult>() {
                    @Override
                    protected ProcessAnimalResult doInBackground(Void... params) {
                        return processSelectedAnimal(animalId, null, contractData,
                                FecalSamplePositionCreationActivity.this);
                    }

                    @Override
                    protected void onPostExecute(ProcessAnimalResult result) {
                        handleProcessAnimalResult(result);
                    }
                }.execute();
                break;

            default:
                // Request codes other than the picker's belong to activities started from the
                // position editor.
                positionController.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Selection mode resets the messages to the "select animal" prompt and hides the editor.
     * Data-entry mode leaves both message groups as they are, so the message set by
     * handleProcessAnimalResult remains visible.
     */
    private void setDialogState(DialogState newState) {
        switch (newState) {
            case ANIMAL_SELECTION:
                createdAnimalId = null;
                searchBtn.setVisibility(View.VISIBLE);
                closeBtn.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.VISIBLE);
                warningMessageGroup.setVisibility(View.GONE);
                infoMessageGroup.setVisibility(View.VISIBLE);
                infoMessageFld.setText(getText(R.string.posfecal_select_animal));
                detailGroup.setVisibility(View.GONE);
                break;
            case DATA_ENTRY:
                searchBtn.setVisibility(View.GONE);
                closeBtn.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.GONE);
                detailGroup.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        dialogState = newState;
    }

    /**
     * Reads the contract's contractType, then the name of that type by appending the type id to
     * the contract type URI, and uses it as the window title. Both rows are expected to exist.
     */
    private void setTitle(Uri uri) {
        String type = null;
        try (Cursor msg = getContentResolver()
                .query(uri, new String[]{"contractType"}, null, null, null)) {
            msg.moveToNext();
            type = msg.getString(0);
            try (Cursor tcsr = getContentResolver().query(
                    Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, type),
                    new String[]{"name"}, null, null, null)) {
                tcsr.moveToNext();
                setTitle(tcsr.getString(0));
            }
        }
    }

    /**
     * Starts with the contract type's product classification. When the type uses partner-specific
     * selection, it uses the classification whose partnerId matches the contract partner instead;
     * if several match, the first row wins and a warning is logged, and if none match, the default
     * is kept.
     */
    private static String getAnimalFilter(LoadContractTask.ContractData contractData,
            Context context) {
        String animalClassificationId =
                contractData.getContractType().getProductClassificationId();
        if (contractData.getContractType().isPartnerSpecificPositionSelection()) {
            try (Cursor classificationCursor = context.getContentResolver()
                    .query(Products.Classification.CONTENT_URI, new String[]{"serverId"},
                            "partnerId = ?",
                            new String[]{contractData.getPartnerId()}, null)) {
                if (classificationCursor.getCount() != 1) {
                    AcoLog.w(TAG, contractData.getContractType().getName() +
                            " has 0 or >1 filters for " + contractData.getPartnerId());
                }
                if (classificationCursor.moveToNext()) {
                    animalClassificationId = classificationCursor.getString(0);
                }
            }
        }
        return animalClassificationId;
    }

    @Override
    public void onBarcodeRead(final Barcode barcode) {
        AcoLog.d(TAG, "barcodeRead " + dialogState.name());
        // In selection mode only RFID FDX reads start animal processing; in data-entry mode every
        // barcode goes to the editor as field input.
        switch (dialogState) {
            case ANIMAL_SELECTION:
                if (barcode.getSymbology() != Symbology.RFID_FDX) {
                    return;
                }
                new AsyncTask<Void, Void, ProcessAnimalResult>() {
                    @Override
                    protected ProcessAnimalResult doInBackground(Void... params) {
                        String animalId = null;
                        // If several products match the tag, the first one in the set's iteration
                        // order is used. If none match, animalId stays null and
                        // processSelectedAnimal creates a new animal from the raw barcode data.
                        Set<Long> matchingProducts =
                                ScannerHelper.getCandidateProducts(barcode,
                                        FecalSamplePositionCreationActivity.this);
                        if (!matchingProducts.isEmpty()) {
                            long prodId = matchingProducts.iterator().next();
                            try (Cursor prodCursor = getContentResolver().query(
                                    ContentUris.withAppendedId(Products.Product.CONTENT_URI, prodId),
                                    new String[]{"serverId"}, null, null, null)) {
                                prodCursor.moveToNext();
                                animalId = prodCursor.getString(0);
                            }
                        }
                        return processSelectedAnimal(animalId, barcode.getData(), contractData,
                                FecalSamplePositionCreationActivity.this);
                    }

                    @Override
                    protected void onPostExecute(ProcessAnimalResult result) {
                        AcoLog.d(TAG, "barcode processed " +
                                (result.message != null ? result.message : "noMsg") + " " +
                                (result.posData != null ? "position created" : "no position"));
                        handleProcessAnimalResult(result);
                    }
                }.execute();
                break;

            case DATA_ENTRY:
                positionController.onBarcodeRead(barcode);
                break;
        }
    }

    private void handleProcessAnimalResult(ProcessAnimalResult result) {
        // A result without a position is a rejection: its message is shown in a dialog and the
        // screen stays in selection mode.
        if (result.posData == null) {
            showValidationMessage(result.message);
            return;
        }

        warningMessageGroup.setVisibility(View.GONE);
        if (result.message != null) {
            infoMessageGroup.setVisibility(View.VISIBLE);
            infoMessageFld.setText(result.message);
        } else {
            infoMessageGroup.setVisibility(View.GONE);
            if (currentPositionData != null) {
                getContentResolver().unregisterContentObserver(positionObserver);
            }
        }

        // createdAnimalId is taken from the result, so it is non-null only when the animal was
        // created from a scanned tag.
        currentPositionData = result.posData;
        createdAnimalId = result.createdAnimalId;
        displayNewPosition();
    }

    /**
     * Shows the given message in an alert dialog.
     */
    private void showValidationMessage(String msg) {
        new MdcAlertDialogBuilder(this).setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    private void displayNewPosition() {
        // The previous editor is removed and the observer unregistered before the new editor is
        // built, so the observer is never registered twice. With a null position, nothing else
        // happens and the mode stays unchanged.
        detailGroup.removeAllViews();
        getContentResolver().unregisterContentObserver(positionObserver);
        if (currentPositionData != null) {
            positionModel.setSelectedPosition(currentPositionData);
            // The editor is keyed by the position's row id, which is parsed from the last segment
            // of its URI; a non-numeric segment would throw NumberFormatException.
            PositionDetailView view = positionController.createView(
                    Long.parseLong(positionModel.getSelectedPosition().getPositionUri()
                            .getLastPathSegment()), keyboard);
            view.setUseFullscreenLayouts(true);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            detailGroup.addView(view, params);
            positionController.refresh();
            detailGroup.recomputeViewAttributes(view);
            keyboard.setFocusToFirst();

            // Registered with descendants enabled, so changes to the position's child rows also
            // reach onChange and are then filtered by isParent.
            getContentResolver()
                    .registerContentObserver(currentPositionData.getPositionUri(), true,
                            positionObserver);
            setDialogState(DialogState.DATA_ENTRY);
        }
    }

    /**
     * For a known animal id: checks the classification, validates the animal, checks the time lag,
     * then inserts the position. Without an id: looks up the RFID prefix, validates the barcode,
     * creates the animal with its number and classification, then inserts the position. Every
     * rejection returns a result with a null position and a message.
     */
    private static ProcessAnimalResult processSelectedAnimal(String animalId, String barcode,
            LoadContractTask.ContractData contractData, Context context) {
        if (animalId != null) {
            // Queries the product by its id appended to the product URI, restricted to the
            // classification from getAnimalFilter; no row means the animal lies outside the
            // partner's set.
            String classEqualsSql = "classServerId = ?";
            String[] classEqualsVal = {getAnimalFilter(contractData, context)};
            // check if the product is in the partners set of products
            try (Cursor classNodeCursor = context.getContentResolver()
                    .query(Uri.withAppendedPath(Products.Product.CONTENT_URI, animalId),
                            new String[]{"_id"}, classEqualsSql, classEqualsVal, null)) {
                if (!classNodeCursor.moveToNext()) {
                    // animal is not in the valid set
                    return new ProcessAnimalResult(null,
                            context.getResources().getString(R.string.posfecal_animal_in_other_business));
                }
            }

            // validate the animal for this contract
            Validation.Result validation =
                    Validation.validateFecalAnimal(contractData, animalId, null, null, context);
            if (!validation.isValid) {
                return new ProcessAnimalResult(null, validation.message);
            }

            // check timelag
            if (contractData.getContractType().getTimeLag() != null) {
                // The time lag is in minutes, so the window starts lag × 60,000 ms before the
                // contract date. Example: a lag of 1440 gives 86,400,000 ms, one day earlier. The
                // provider's "checkTimeLag" receives the contract type, the window start, the
                // current contract id and the product, and returns "valid".
                long after = contractData.getContractDate().getTime() -
                        contractData.getContractType().getTimeLag() * (1000L * 60);
                Bundle parms = new Bundle();
                parms.putString("contractType",
                        contractData.getContractType().getContractTypeId());
                parms.putLong("after", after);
                parms.putLong("current",
                        contractData.getContractId());
                parms.putString("productId", animalId);
                Bundle timelagResult = context.getContentResolver().call(
                        contractData.getContractUri(), "checkTimeLag", "",
                        parms);
                if (!timelagResult.getBoolean("valid")) {
                    return new ProcessAnimalResult(null, context.getString(R.string.posfecal_timelag,
                            contractData.getContractType().getName(),
                            contractData.getContractType().getTimeLag()));
                }
            }

            // create position
            ContentValues positionValues = new ContentValues();
            // The position for an existing animal carries only productId; createdAnimalId stays
            // null, so deleting this position never deletes the animal.
            positionValues.put("productId", animalId);
            Uri posUri = context.getContentResolver()
                    .insert(Contracts.Position.contentUri(contractData.getContractUri()),
                            positionValues);
            return new ProcessAnimalResult(LoadPositionTask.getPositionData(posUri, context),
                    context.getString(R.string.posfecal_existing_animal));
        }

        // check if the identification number is allowed
        String prefix = null;
        // Looks for number specifications with private or global product scope and the RFID FDX
        // type; the first row's prefix is used for validation and for the new animal's number.
        String selection =
                "scope in (?,?) AND prefixType = ?";
        String[] selectArgs = new String[]{Short.toString(NumberScope.PRODUCT_PRIV.code()),
                Short.toString(NumberScope.PRODUCT_GLOBAL.code()),
                Short.toString(NumberType.RFID_FDX.code())};
        try (Cursor prefixCursor = context.getContentResolver()
                .query(Configuration.NumberSpec.CONTENT_URI,
                        new String[]{"prefix"}, selection, selectArgs, null)) {
            if (!prefixCursor.moveToNext()) {
                return new ProcessAnimalResult(null, "kein RFID-Prefix gefunden");
            }
            prefix = prefixCursor.getString(0);

            Validation.Result validation =
                    Validation.validateFecalAnimal(contractData, null, barcode, prefix, context);
            if (!validation.isValid) {
                return new ProcessAnimalResult(null, validation.message);
            }
            // create new animal
            String animalName = barcode;
            // If the barcode cannot be formatted with the mask, the raw barcode is used as the
            // name.
            try {
                animalName = new EditMask("{}{}{}", NumberType.RFID_FDX).format(barcode);
            } catch (ParseException e) {
                AcoLog.w(TAG, "invalid barcode " + barcode, e);
            }
            ContentValues productValues = new ContentValues();
            productValues.put("name", animalName);
            // The product type is stored as the ANIMAL ordinal, the same encoding that
            // deletePositionAndCreatedAnimal queries with.
            productValues.put("productType", ProductType.ANIMAL.ordinal());
            productValues.put("responsibleId", contractData.getPartnerId());
            productValues.put("responsibleName", contractData.getPartnerName());
            productValues.put("contractTypeId",
                    contractData.getContractType().getContractTypeId());
            productValues.put("searchIndex",
                    Products.buildProductSearchKey(ProductType.ANIMAL, animalName,
                            Collections.<String>emptyList(), null, null, contractData.getPartnerName(), null, context));
            Uri localProductUri =
                    context.getContentResolver().insert(Products.Product.CONTENT_URI, productValues);

            // attach identification number
            ContentValues prefixValues = new ContentValues();
            prefixValues.put("prefix", prefix);
            prefixValues.put("number", barcode);
            context.getContentResolver()
                    .insert(Products.ProductNumber.contentUri(localProductUri), prefixValues);

            // try to lock new animal to certain classification
            Bundle parms = new Bundle();
            parms.putParcelable("uri", localProductUri);
            ArrayList<String> classifications = new ArrayList<>(Arrays.asList(
                    new String[]{getAnimalFilter(contractData, context)}));
            parms.putStringArrayList("classification", classifications);
            parms.putBoolean("immediate", true);
            context.getContentResolver()
                    .call(localProductUri, "updateClassification", null, parms);

            // read the server id of the new product
            try (Cursor productCursor =
                         context.getContentResolver().query(localProductUri,
                                 new String[]{"serverId"}, null, null, null)) {
                if (productCursor.moveToNext()) {
                    // create the position
                    ContentValues positionValues = new ContentValues();
                    String productId = productCursor.getString(0);
                    positionValues.put("productId", productId);
                    positionValues.put("productName", animalName);
                    Uri posUri = context.getContentResolver()
                            .insert(Contracts.Position.contentUri(contractData.getContractUri()),
                                    positionValues);
                    return new ProcessAnimalResult(LoadPositionTask.getPositionData(posUri, context),
                            context.getString(R.string.posfecal_new_animal),
                            productCursor.getString(0));
                }
            }
        }

        // Reached only when the new product's row cannot be read back after insertion.
        return new ProcessAnimalResult(null, "Fehler beim Anlegen eines neuen Tiers");
    }

    /**
     * Carries a created position or a rejection message, plus the server id of an animal created
     * for it. A null posData means rejection. The public constructor leaves createdAnimalId null;
     * the three-argument one is used only after a new animal has been created.
     */
    static class ProcessAnimalResult {

        final LoadPositionTask.PositionData posData;
        final String message;
        final String createdAnimalId;

        public ProcessAnimalResult(LoadPositionTask.PositionData posData, String message) {
            this(posData, message, null);
        }

        private ProcessAnimalResult(LoadPositionTask.PositionData posData, String message,
                String createdAnimalId) {
            this.posData = posData;
            this.message = message;
            this.createdAnimalId = createdAnimalId;
        }
    }
}
