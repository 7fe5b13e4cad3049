/*
 * Lets the user pick a sample animal for one contract, by barcode scan or by a product-pick
 * result, and then enter data for that animal's position. onCreate reads the contract URI, builds
 * the numeric keyboard and views, and loads business and contract data into a shared
 * PositionModel. A scan or pick runs processSelectedAnimal off the main thread, which reopens an
 * existing position for the product, rejects it on a time-lag conflict, or inserts a new one.
 * handleProcessAnimalResult and displayNewPosition then show the position and watch its URI;
 * changes are debounced through PositionRefreshHandler, which reloads the data. Close (after
 * validation) and delete return the screen to animal selection.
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
import android.widget.ScrollView;
import android.widget.TextView;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.keyboard.MdcKeyboard;
import ch.torsatec.mdc.common.keyboard.NumericKeyboard;
import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.provider.tasks.LoadPositionTask;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.scanner.ScannerAwareActivity;
import ch.torsatec.mdc.reporting.scanner.ScannerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FecalAnalysisPositionCreationActivity extends ScannerAwareActivity {
    private static final String TAG = FecalAnalysisPositionCreationActivity.class.getSimpleName();
    /**
     * Request code that marks a product-pick result; results with any other code are handed on to
     * the position controller.
     */
    private static final int PICK_PRODUCT = 9122;

    /**
     * Two screen modes; button visibility and which clicks and scans take effect depend on this.
     */
    enum DialogState {
        ANIMAL_SELECTION,
        DATA_ENTRY
    }
    /**
     * Changed only through setDialogState, which updates the views before storing the new value.
     */
    DialogState dialogState = DialogState.ANIMAL_SELECTION;

    private PositionDetailController positionController;
    private PositionModel positionModel;
    private MdcKeyboard keyboard;
    private Uri contractUri;
    /**
     * Registered only while a position is shown, and unregistered before any delete, close or
     * reload of that position.
     */
    private ContentObserver positionObserver;
    /**
     * Null while no position is open; the observer and the refresh handler both do nothing in that
     * case.
     */
    private LoadPositionTask.PositionData currentPositionData;

    private LoadContractTask.ContractData contractData;
    private LoadBusinessTask.BusinessData businessData;

    private ViewGroup detailGroup;
    private TextView warningMessageFld;
    private ViewGroup warningMessageGroup;
    private TextView infoMessageFld;
    private ViewGroup infoMessageGroup;
    private ScrollView scrollView;
    private ImageButton cancelBtn;
    private ImageButton closeBtn;
    private ImageButton deleteBtn;

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        setRequestedOrientation(Preferences.getScreenOrientation(this));

        // Data from the launching intent wins over the saved instance state.
        if (getIntent() != null)
            contractUri = getIntent().getData();
        else if (save != null)
            contractUri = save.getParcelable("contractUri");

        // Every later query depends on the contract, so the activity cannot run without it.
        if (contractUri == null) {
            AcoLog.w(TAG, "no contractUri");
            finish();
            return;
        }

        // create content view by code
        ViewGroup contentView = (ViewGroup) getLayoutInflater()
                .inflate(R.layout.fecal_sample_position_creation, null);
        setContentView(contentView);
        InsetsHelper.handleInsets(contentView);

        ViewGroup kbGroup = (ViewGroup) contentView.findViewById(R.id.kbgroup);
        // The keyboard view is pinned to the bottom-right of kbgroup with a 20 px top margin, then
        // attached to the whole content view so its fields can use it.
        keyboard = new NumericKeyboard(this);
        RelativeLayout.LayoutParams kbParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        kbParams.setMargins(0, 20, 0, 0);
        kbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        kbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        kbGroup.addView(keyboard.getKeyboardView(), kbParams);
        kbGroup.recomputeViewAttributes(keyboard.getKeyboardView());
        keyboard.attachTo(contentView);

        scrollView = (ScrollView) contentView.findViewById(R.id.scrollView);

        detailGroup = (ViewGroup) contentView.findViewById(R.id.group);
        warningMessageFld = (TextView) contentView.findViewById(R.id.warningMessage);
        warningMessageGroup = (ViewGroup) contentView.findViewById(R.id.warningMessageGroup);
        warningMessageGroup.setVisibility(View.GONE);
        infoMessageFld = (TextView) contentView.findViewById(R.id.infoMessage);
        infoMessageGroup = (ViewGroup) contentView.findViewById(R.id.infoMessageGroup);
        infoMessageGroup.setVisibility(View.GONE);

        contentView.findViewById(R.id.search_button).setVisibility(View.GONE);
        cancelBtn = (ImageButton)contentView.findViewById(R.id.cancel_button);
        // Cancel only finishes the activity in animal selection; in data entry it is hidden, and
        // close or delete must be used instead.
        cancelBtn.setOnClickListener((view) ->{
                if (dialogState == DialogState.ANIMAL_SELECTION)
                    finish();
        });
        closeBtn = (ImageButton)contentView.findViewById(R.id.close_button);
        closeBtn.setOnClickListener((view) -> {
            if (dialogState == DialogState.DATA_ENTRY)
                closeCurrentPosition();
        });
        deleteBtn = (ImageButton)contentView.findViewById(R.id.delete_button);
        deleteBtn.setOnClickListener((view) -> {
            if (dialogState == DialogState.DATA_ENTRY)
                deleteCurrentPosition();
        });

        // The model is shared with the controller; business and contract are set on it below,
        // before any position view is created.
        this.positionModel = new PositionModel();
        this.positionController = new PositionDetailController(positionModel, this, null);

        // Created in onCreate, so the no-argument Handler binds to the main thread's looper and
        // handleMessage runs on the UI thread.
        Handler handler = new PositionRefreshHandler();
        // handle refresh on change
        positionObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (currentPositionData == null)
                    return;
                // A null URI or one with fewer than two path segments is treated as a broad
                // change; otherwise only the shown position or something beneath it triggers a
                // refresh.
                if (uri == null ||
                        uri.getPathSegments().size() < 2 ||
                        isParent(currentPositionData.getPositionUri(), uri)) {
                    AcoLog.d(TAG, "queue refresh");
                    // post a delayed refresh, not racing if there is a new one already posted
                    Message msg = Message.obtain(handler, 1);
                    // Keeps the remove-then-send pair together when notifications arrive on more
                    // than one thread.
                    synchronized (handler) {
                        handler.removeMessages(1);
                        handler.sendMessageDelayed(msg, 300);
                    }
                }
            }

            // Equal segment counts fall back to full Uri equality; a shorter parent must match the
            // child's leading segments, e.g. [a,b,c] against [a,b,c,d] is true, against [a,x,c,d]
            // false; a longer parent is never a parent.
            private boolean isParent(Uri parent, Uri child) {
                List<String> pcs = parent.getPathSegments();
                List<String> ccs = child.getPathSegments();
                if (pcs.size() == ccs.size())
                    return parent.equals(child);
                if (pcs.size() < ccs.size()) {
                    for (int i = 0 ; i < pcs.size() ; ++i)
                        if (!pcs.get(i).equals(ccs.get(i)))
                            return false;
                    return true;
                }
                return false;

            }
        };

        // Loaded synchronously on the main thread and placed in the model before any position view
        // is created.
        businessData = LoadBusinessTask.getBusinessData(this);
        positionModel.setBusiness(businessData);
        contractData = LoadContractTask.getContractData(contractUri, this);
        positionModel.setContract(contractData);

        setTitle(contractUri);
        setDialogState(DialogState.ANIMAL_SELECTION);
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate finished early for lack of a contract URI.
        if (positionObserver != null)
            getContentResolver().unregisterContentObserver(positionObserver);
        super.onDestroy();
    }

    /**
     * The observer is dropped before the delete so the provider's change notification does not
     * queue a refresh for a position that no longer exists.
     */
    private void deleteCurrentPosition() {
        if (currentPositionData != null) {
            getContentResolver().unregisterContentObserver(positionObserver);
            getContentResolver().delete(currentPositionData.getPositionUri(), null, null);
            currentPositionData = null;
        }
        setDialogState(DialogState.ANIMAL_SELECTION);
    }

    /**
     * An invalid position stays open with the warning shown and the view scrolled to the top; a
     * valid one is closed by the provider method "close", with its URI passed in the extras.
     */
    private void closeCurrentPosition() {
        if (currentPositionData != null) {
            // don't close an invalid position
            Validation.Result vr = Validation.validate("", currentPositionData, contractData, this);
            if (!vr.isValid) {
                infoMessageGroup.setVisibility(View.GONE);
                warningMessageGroup.setVisibility(View.VISIBLE);
                warningMessageFld.setText(vr.message);
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                return;
            }
            getContentResolver().unregisterContentObserver(positionObserver);
            Bundle data = new Bundle();
            data.putParcelable("uri", currentPositionData.getPositionUri());
            getContentResolver().call(currentPositionData.getPositionUri(), "close", null, data);
        }
        setDialogState(DialogState.ANIMAL_SELECTION);
    }

    /**
     * Only RESULT_OK is handled; product-pick results carry the chosen product's "serverId" extra,
     * which is processed in the background while the info group stays visible.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AcoLog.d(TAG, "request " + requestCode + " result " + resultCode);

        if (resultCode == RESULT_OK) {
            if (requestCode != PICK_PRODUCT) {
                // propagate to position detail
                positionController.onActivityResult(requestCode, resultCode, data);
                return;
            }
            final String animalId = data.getExtras().getString("serverId");
            warningMessageGroup.setVisibility(View.GONE);
            infoMessageGroup.setVisibility(View.VISIBLE);
            new AsyncTask<Void,Void,ProcessAnimalResult>() {
                @Override
                protected ProcessAnimalResult doInBackground(Void...none) {
                    return processSelectedAnimal(animalId, null, contractData, FecalAnalysisPositionCreationActivity.this);
                }
                @Override
                protected void onPostExecute(ProcessAnimalResult result) {
                    handleProcessAnimalResult(result);
                }
            }.execute();
        }
    }

    /**
     * Selection hides the detail area and shows the pick prompt; data entry only swaps buttons and
     * shows the detail area, leaving the message groups as the caller set them.
     */
    private void setDialogState(DialogState state) {
        switch (state) {
            case ANIMAL_SELECTION:
                closeBtn.setVisibility(View.GONE);
                deleteBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.VISIBLE);
                warningMessageGroup.setVisibility(View.GONE);
                infoMessageGroup.setVisibility(View.VISIBLE);
                infoMessageFld.setText(getText(R.string.posfecal_select_probe));
                detailGroup.setVisibility(View.GONE);
                break;
            case DATA_ENTRY:
                closeBtn.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.GONE);
                detailGroup.setVisibility(View.VISIBLE);
                break;
        }
        dialogState = state;
    }

    /**
     * Two lookups: the contract's contractType id, then that type's name in
     * Configuration.ContractType. Each query is read from its first row.
     */
    private void setTitle(Uri u) {
        String ct, title;
        try (Cursor cs = getContentResolver().query(u, new String[] {"contractType"}, null,null,null)) {
            cs.moveToNext();
            ct = cs.getString(0);
        }
        try (Cursor cs = getContentResolver().query(Uri.withAppendedPath(Configuration.ContractType.CONTENT_URI, ct), new String[] {"name"}, null,null,null)) {
            cs.moveToNext();
            title = cs.getString(0);
        }
        setTitle(title);
    }

    /**
     * Defaults to the contract type's product classification; for partner-specific types it uses
     * the first classification whose partnerId matches, logs a warning unless exactly one matches,
     * and keeps the default when none does.
     */
    private static String getAnimalFilter(LoadContractTask.ContractData contractData, Context context) {
        String animalFilter;
        animalFilter = contractData.getContractType().getProductClassificationId();
        if (contractData.getContractType().isPartnerSpecificPositionSelection()) {
            try (Cursor cps = context.getContentResolver().query(Products.Classification.CONTENT_URI, new String[]{"serverId"}, "partnerId = ?", new String[]{contractData.getPartnerId()}, null)) {
                if (cps.getCount() != 1)
                    AcoLog.w(TAG, contractData.getContractType().getName() + " has 0 or >1 filters for " + contractData.getPartnerId());
                if (cps.moveToNext())
                    animalFilter = cps.getString(0);
            }
        }
        return animalFilter;
    }


    /**
     * Scans are acted on only during animal selection; in data entry this method does nothing with
     * them.
     */
    public void onBarcodeRead(Barcode barcode) {
        AcoLog.d(TAG, "barcodeRead " + dialogState.name());
        switch (dialogState) {
            case ANIMAL_SELECTION:
                new AsyncTask<Void,Void,ProcessAnimalResult>() {
                    @Override
                    protected ProcessAnimalResult doInBackground(Void... voids) {
                        String animalFilter = getAnimalFilter(contractData, FecalAnalysisPositionCreationActivity.this);
                        // Builds one placeholder per candidate id, e.g. ids {12, 40} give
                        // "classServerId = ? AND _id in (?,?)" with arguments [filter, "12",
                        // "40"], so only candidates in the animal classification match.
                        Set<Long> pIds = ScannerHelper.getCandidateProducts(barcode, true, FecalAnalysisPositionCreationActivity.this);
                        StringBuilder inClause = new StringBuilder().append("classServerId = ? AND _id in (");
                        List<String> selections = new ArrayList<>();
                        selections.add(animalFilter);
                        String comma = "";
                        for (Long l : pIds) {
                            inClause.append(comma).append("?"); comma = ",";
                            selections.add(l.toString());
                        }
                        inClause.append(")");
                        String animalId = null;
                        try (Cursor c = getContentResolver().query(Products.Product.CONTENT_URI,
                                new String[]{"serverId"}, inClause.toString(),
                                selections.toArray(new String[0]), null)) {
                            // Only the first matching product is used; with no match, animalId
                            // stays null and the result is the not-found message.
                            if (c.moveToNext())
                                animalId = c.getString(0);
                        }
                        return processSelectedAnimal(animalId, barcode.getData(), contractData,
                                FecalAnalysisPositionCreationActivity.this);
                    }

                    @Override
                    protected void onPostExecute(ProcessAnimalResult processResult) {
                        AcoLog.d(TAG, "barcode processed " +
                                (processResult.message != null ? processResult.message : "noMsg") +
                                " " +
                                (processResult.posData != null ? "position created" : "no position"));
                        handleProcessAnimalResult(processResult);
                        // After the result is handled, and after any new position view is built,
                        // the same barcode is also passed on to the position controller.
                        FecalAnalysisPositionCreationActivity.this.positionController.onBarcodeRead(barcode);
                    }
                }.execute();
                break;
            default:
                break;
        }
    }

    /**
     * No position means a warning; a position with a message (a reopened existing one) shows that
     * message as info; a new position hides the info group.
     */
    private void handleProcessAnimalResult(ProcessAnimalResult res) {
        if (res.posData == null) {
            warningMessageGroup.setVisibility(View.VISIBLE);
            warningMessageFld.setText(res.message);
        } else {
            warningMessageGroup.setVisibility(View.GONE);
            if (res.message != null) {
                infoMessageGroup.setVisibility(View.VISIBLE);
                infoMessageFld.setText(res.message);
            } else {
                infoMessageGroup.setVisibility(View.GONE);
                if (currentPositionData != null)
                    getContentResolver().unregisterContentObserver(positionObserver);
            }
            // Replaces the open position; any earlier one is neither closed nor deleted here.
            currentPositionData = res.posData;
            displayNewPosition();
        }
    }

    /**
     * Rebuilds the detail area from scratch; the position id passed to the controller is the last
     * path segment of the position URI.
     */
    private void displayNewPosition() {
        // clear
        detailGroup.removeAllViews();
        // Unregistering first keeps a repeated display from registering the same observer twice.
        getContentResolver().unregisterContentObserver(positionObserver);
        if (currentPositionData != null) {
            positionModel.setSelectedPosition(currentPositionData);
            PositionDetailView pv = positionController.createView(
                    Long.parseLong(positionModel.getSelectedPosition().getPositionUri().getLastPathSegment()),
                    keyboard);
            pv.setUseFullscreenLayouts(true);
            LinearLayout.LayoutParams posParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            detailGroup.addView(pv, posParams);
            positionController.refresh();
            detailGroup.recomputeViewAttributes(pv);
            keyboard.setFocusToFirst();
            // initiate observation for the new position
            getContentResolver().registerContentObserver(currentPositionData.getPositionUri(), true, positionObserver);

            setDialogState(DialogState.DATA_ENTRY);
        }
    }

    /**
     * A null posData means failure, and message explains why; posData with a message means an
     * existing position was reopened; posData without a message means a new position was inserted.
     */
    static class ProcessAnimalResult {
        final LoadPositionTask.PositionData posData;
        final String message;

        public ProcessAnimalResult(LoadPositionTask.PositionData posData, String message) {
            this.posData = posData;
            this.message = message;
        }
    }

    /**
     * Runs on a background thread. Checks in order: unknown product, existing position for the
     * product in this contract, time lag from earlier contracts, then insertion of a new position.
     */
    private static ProcessAnimalResult processSelectedAnimal(String productId, String barcodeData, LoadContractTask.ContractData contractData, Context context) {
        if (productId == null)
            return new ProcessAnimalResult(null, context.getString(R.string.posfecal_probe_not_found));

        // check if an existing position with that product
        try (Cursor cp = context.getContentResolver().query(Contracts.Position.contentUri(contractData.getContractUri()), new String[] {"_id"}, "productId = ?", new String[] {productId}, null)) {
            if (cp.moveToNext()) {
                // The first existing position for the product is reopened through the provider
                // method "reopen" and reused instead of creating a duplicate.
                Uri toExisting = ContentUris.withAppendedId(Contracts.Position.contentUri(contractData.getContractUri()), cp.getLong(0));
                // bring existing position back to opened state
                Bundle d = new Bundle();
                d.putParcelable("uri", toExisting);
                context.getContentResolver().call(toExisting, "reopen", null, d);
                return new ProcessAnimalResult(
                        LoadPositionTask.getPositionData(toExisting, context),
                        context.getString(R.string.posfecal_existing_position));
            }
        }

        // check timelag from any previous if configured
        if (contractData.getContractType().getTimeLag() != null) {
            long contractTime = contractData.getContractDate().getTime();
            // The lag is multiplied by 60000 ms, i.e. treated as minutes; a lag of 30 on a
            // contract at time T gives T - 1,800,000 ms.
            long mustBeOlderThan = contractTime - contractData.getContractType().getTimeLag() * 60000L;
            Bundle data = new Bundle();
            data.putString("contractType", contractData.getContractType().getContractTypeId());
            data.putLong("after", mustBeOlderThan);
            data.putLong("current", contractData.getContractId());
            data.putString("productId", productId);
            // The provider decides validity from the contract type, the cutoff time, the current
            // contract id and the product.
            Bundle result = context.getContentResolver().call(contractData.getContractUri(), "checkTimeLag", "", data);
            // On conflict no position is created; the message names the contract type and its time
            // lag.
            if (!result.getBoolean("valid"))
                return new ProcessAnimalResult(null, context.getString(R.string.posfecal_timelag, contractData.getContractType().getName(), contractData.getContractType().getTimeLag()));
        }

        // create a new position for the product
        ContentValues cnt = new ContentValues();
        cnt.put("productId", productId);
        // The returned URI of the inserted row is the one loaded as the new position.
        Uri animalPosition = context.getContentResolver().insert(Contracts.Position.contentUri(contractData.getContractUri()), cnt);

        return new ProcessAnimalResult(LoadPositionTask.getPositionData(animalPosition, context), null);
    }

    /**
     * Runs on the main thread and reloads the open position after a debounced change notification.
     */
    class PositionRefreshHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            AcoLog.d(TAG, "handle position refresh");
            if (currentPositionData == null) {
                AcoLog.d(TAG, "position was null");
                return;
            }

            // Unregistered while loading; re-registered only when the reload returns data,
            // otherwise currentPositionData becomes null and later notifications are ignored.
            getContentResolver().unregisterContentObserver(positionObserver);
            new LoadPositionTask(FecalAnalysisPositionCreationActivity.this) {
                @Override
                protected void onPostExecute(PositionData positionData) {
                    AcoLog.d(TAG, "done loading Position Data ");
                    if (positionData != null)
                        getContentResolver().registerContentObserver(positionData.getPositionUri(), true, positionObserver);
                    currentPositionData = positionData;
                    positionModel.setSelectedPosition(positionData);
                    positionController.refresh();
                }
            }.execute(currentPositionData.getPositionUri());
        }

    }
}
