/*
 * Loads one position together with its contract and business data off the UI thread, then shows it
 * in an editable detail view with a numeric keyboard and, when the contract asks for it, a
 * signature pad. Closing stores the drawn signature as a contract picture and then closes the
 * position and its contract through content provider calls. The closed and signatureDrawed flags
 * drive enableButtons, which decides which buttons are shown. Because the buttons are only
 * assigned in buildView, enableButtons and closeReport must not run before the first load has
 * finished. From onStart to onStop a content observer reloads the selected position whenever its
 * data changes.
 */
package ch.torsatec.mdc.reporting.scale.trucks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.keyboard.MdcKeyboard;
import ch.torsatec.mdc.common.keyboard.NumericKeyboard;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.util.Files;
import ch.torsatec.mdc.common.widget.MdcAlertDialogBuilder;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.media.MediaMaintenance;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.provider.tasks.LoadPositionTask;
import ch.torsatec.mdc.reporting.PrintDeliverySlipTask;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.contract.StandardValidation;
import ch.torsatec.mdc.reporting.contract.ValidationResult;
import ch.torsatec.mdc.reporting.position.PositionDetailController;
import ch.torsatec.mdc.reporting.position.PositionDetailView;
import ch.torsatec.mdc.reporting.position.PositionModel;
import ch.torsatec.mdc.reporting.position.Validation;
import ch.torsatec.mdc.reporting.views.SignatureView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.Need;

/**
 * Edit a complete weighing (entry)
 */
public class JaboCompleteWeightingActivity extends Activity {

    private static final String TAG = JaboCompleteWeightingActivity.class.getSimpleName();

    /**
     * Created in buildView and shared with the detail view, so number entry in the position fields
     * goes through this keyboard.
     */
    private MdcKeyboard keyboard;

    /**
     * Taken from the intent data; its last path segment must parse as a long position id, and
     * LoadTask reads its second path segment as the contract id.
     */
    private Uri positionUri;
    /**
     * Null until the first LoadTask finishes; later reloads replace only its selected position and
     * keep the loaded contract.
     */
    private PositionModel positionModel;
    private ContentObserver positionObserver;
    private PositionDetailController detailController;

    /**
     * Non-null only when a signature is required, so canClose, validateReport and closeReport use
     * it as the "signature needed" flag.
     */
    private SignatureView signatureView;
    private View signatureLabel;

    /**
     * Set once closeReport succeeds and never cleared; after that enableButtons shows only print
     * and cancel.
     */
    private boolean closed = false;
    /**
     * Set by any touch on the signature pad and cleared only by the clear button.
     */
    private boolean signatureDrawed = false;

    private ImageButton saveBtn;
    /**
     * Shown instead of saveBtn while closing is not yet allowed; pressing it only lists the
     * reasons.
     */
    private ImageButton savewBtn;
    private ImageButton printBtn;
    private ImageButton cancelBtn;
    private ImageButton clearBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Preferences.getScreenOrientation(this));

        // The intent URI wins; the saved "positionUri" is read only when there is no intent.
        if (getIntent() != null) {
            positionUri = getIntent().getData();
        } else if (savedInstanceState != null) {
            positionUri = savedInstanceState.getParcelable("positionUri");
        }

        if (positionUri == null) {
            AcoLog.w(TAG, "no positionUri");
            finish();
            return;
        }

        View mainView = getLayoutInflater().inflate(R.layout.jabo_truck_weighting, null);
        setContentView(mainView);
        InsetsHelper.handleInsets((ViewGroup) mainView);
        // Kept hidden until the data is loaded; buildView makes the layout visible.
        mainView.setVisibility(View.GONE);

        // onPostExecute runs on the UI thread, so the model can be stored and the view built there
        // without extra synchronisation.
        LoadTask loadTask = new LoadTask(this) {
            @Override
            protected void onPostExecute(PositionModel result) {
                AcoLog.d(TAG, "data loaded");
                positionModel = result;
                buildView();
            }
        };
        loadTask.execute(positionUri);
    }

    /**
     * Builds the UI from positionModel, so it runs only after the first load. It adds the detail
     * view, an optional signature pad, the keyboard and the buttons, and then immediately tries to
     * close the report.
     */
    protected void buildView() {
        ViewGroup mainView = findViewById(R.id.jabo_trucks);
        mainView.setVisibility(View.VISIBLE);
        ViewGroup group = findViewById(R.id.group);

        keyboard = new NumericKeyboard(this);

        detailController = new PositionDetailController(positionModel, JaboCompleteWeightingActivity.this, null);
        // Throws NumberFormatException if the last path segment of positionUri is not numeric.
        PositionDetailView detailView = detailController.createView(Long.parseLong(positionUri.getLastPathSegment()), keyboard);
        detailView.setUseFullscreenLayouts(true);
        group.addView(detailView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // No signature image config means no signature. Need.REQUIRED forces one. Any other need
        // asks the provider's "checkSignatureRequired" method, whose "needsSignature" result
        // decides.
        ConfigData signatureData = positionModel.getContract().getConfigValues().getWithEditor(ConfigEditor.SIGNATURE_IMG);
        boolean signatureRequired = false;
        if (signatureData != null) {
            if (signatureData.getNeed() == Need.REQUIRED) {
                signatureRequired = true;
            } else {
                Bundle arg = new Bundle();
                arg.putParcelable("uri", positionModel.getContract().getContractUri());
                Bundle check = getContentResolver().call(positionModel.getContract().getContractUri(), "checkSignatureRequired", null, arg);
                signatureRequired = check.getBoolean("needsSignature");
            }
        }

        if (signatureRequired) {
            // The flag is set before the touch is forwarded, so the buttons switch as soon as the
            // pad is touched; even a single tap counts as a signature.
            signatureView = new SignatureView(this, null) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    signatureDrawed = true;
                    enableButtons();
                    return super.onTouchEvent(event);
                }
            };
            signatureView.setBackgroundResource(R.drawable.edit_text_background);
            // The pad is 150 pixels high, because LayoutParams sizes are in pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150);

            group.addView(signatureView, layoutParams);

            // The label is repositioned to sit at the bottom of the group, over the pad, and stays
            // visible until something is drawn.
            signatureLabel = findViewById(R.id.label_signature);
            signatureLabel.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams signParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            signParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            signParam.addRule(RelativeLayout.ALIGN_BOTTOM, group.getId());
            signParam.setMargins(0, 0, 0, 80);
            signatureLabel.setLayoutParams(signParam);
        }

        RelativeLayout.LayoutParams keyboardLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        keyboardLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        keyboardLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mainView.addView(keyboard.getKeyboardView(), keyboardLayout);

        saveBtn = mainView.findViewById(R.id.save_button);
        savewBtn = mainView.findViewById(R.id.savew_button);

        // Save and savew share one params object and so the same spot; enableButtons shows exactly
        // one of them while the report is open.
        RelativeLayout.LayoutParams saveParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        saveParams.addRule(RelativeLayout.ALIGN_TOP, keyboard.getKeyboardView().getId());
        saveParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        saveBtn.setLayoutParams(saveParams);
        savewBtn.setLayoutParams(saveParams);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the report cannot be closed yet, closeReport only logs, and enableButtons
                // then keeps the current state.
                closeReport();
                enableButtons();
            }
        });

        savewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only shows what blocks closing; it never closes the report.
                validateReport();
            }
        });

        printBtn = mainView.findViewById(R.id.print_button);
        RelativeLayout.LayoutParams printParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        printParams.addRule(RelativeLayout.ALIGN_TOP, keyboard.getKeyboardView().getId());
        printParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        printParams.leftMargin = 30;
        printBtn.setLayoutParams(printParams);
        printBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                print();
            }
        });

        cancelBtn = mainView.findViewById(R.id.cancel_button);
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cancelParams.addRule(RelativeLayout.ALIGN_TOP, keyboard.getKeyboardView().getId());
        // Cancel is placed to the right of print; only these two are visible once the report is
        // closed.
        cancelParams.addRule(RelativeLayout.RIGHT_OF, R.id.print_button);
        cancelParams.leftMargin = 30;
        cancelBtn.setLayoutParams(cancelParams);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        clearBtn = mainView.findViewById(R.id.clear_button);
        RelativeLayout.LayoutParams clearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        clearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        clearParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        clearParams.bottomMargin = 30;
        clearParams.leftMargin = 60;
        clearBtn.setLayoutParams(clearParams);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (signatureView != null) {
                    signatureView.clear();
                }
                // Resetting the flag makes canClose fail again until the pad is signed anew.
                signatureDrawed = false;
                enableButtons();
            }
        });

        // No signature has been drawn at this point. When a pad exists, canClose therefore fails
        // and this call closes nothing; without a pad, a position that already validates is closed
        // at once.
        closeReport();
        enableButtons();
        detailController.refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered per start and removed in onStop, so changes are only tracked while the
        // activity is visible.
        positionObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                final PositionModel model = positionModel;
                // A change that arrives before the first load has finished is ignored.
                if (model == null) {
                    return;
                }
                LoadTask loadTask = new LoadTask(JaboCompleteWeightingActivity.this) {
                    @Override
                    protected void onPostExecute(PositionModel result) {
                        AcoLog.d(TAG, "data loaded");
                        // Only the selected position is refreshed, and the buttons are
                        // re-evaluated because validation may now give a different result.
                        positionModel.setSelectedPosition(result.getSelectedPosition());
                        enableButtons();
                    }
                };
                // Reloads from the selected position's own URI, not from positionUri.
                loadTask.execute(model.getSelectedPosition().getPositionUri());
            }
        };
        // Passing true also reports changes to URIs below positionUri.
        getContentResolver().registerContentObserver(positionUri, true, positionObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (positionObserver != null) {
            getContentResolver().unregisterContentObserver(positionObserver);
            // Cleared so that a later onStop without a new onStart does not unregister twice.
            positionObserver = null;
        }
    }

    /**
     * Hides every button and then shows the ones that fit the state. Closed shows print and
     * cancel. When open with a pad but no signature, it shows clear, the label and savew, because
     * canClose fails. When open, signed and valid, it shows clear and save. Each call runs both
     * validations through canClose.
     */
    void enableButtons() {
        saveBtn.setVisibility(View.GONE);
        savewBtn.setVisibility(View.GONE);
        printBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
        clearBtn.setVisibility(View.GONE);
        if (signatureLabel != null) {
            signatureLabel.setVisibility(View.GONE);
        }

        if (closed) {
            printBtn.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            return;
        }

        clearBtn.setVisibility(View.VISIBLE);

        if (!signatureDrawed && signatureLabel != null) {
            signatureLabel.setVisibility(View.VISIBLE);
        }

        if (canClose()) {
            saveBtn.setVisibility(View.VISIBLE);
        } else {
            savewBtn.setVisibility(View.VISIBLE);
        }
    }

    private boolean canClose() {
        // The cheap signature check comes first, so the position and contract validations only run
        // once any required signature exists.
        if (signatureView != null && !signatureDrawed) {
            return false;
        }

        Validation.Result positionResult = Validation.validate("", positionModel.getSelectedPosition(), positionModel.getContract(), this);
        if (!positionResult.isValid) {
            return false;
        }

        ValidationResult contractResult = StandardValidation.validateContract(positionModel.getContract(), this, true);
        if (!contractResult.isValid()) {
            return false;
        }

        return true;
    }

    private void validateReport() {
        // Messages are collected in a fixed order: position errors, contract errors, then the
        // missing signature.
        StringBuilder sb = new StringBuilder();

        Validation.Result positionResult = Validation.validate("", positionModel.getSelectedPosition(), positionModel.getContract(), this);
        if (!positionResult.isValid) {
            sb.append(positionResult.message);
        }

        ValidationResult contractResult = StandardValidation.validateContract(positionModel.getContract(), this, true);
        if (!contractResult.isValid()) {
            sb.append(contractResult.getMessage());
        }

        if (!signatureDrawed && signatureView != null) {
            sb.append(getString(R.string.err_no_signature) + "\n");
        }

        // The dialog appears only when more than one character was collected; when every check
        // passes, pressing the button does nothing.
        if (sb.length() > 1) {
            AlertDialog.Builder dlgBuilder = new MdcAlertDialogBuilder(this);
            dlgBuilder.setTitle(R.string.title_position_error);
            dlgBuilder.setMessage(sb);
            dlgBuilder.setNegativeButton(R.string.close, null);
            dlgBuilder.show();
        }
    }

    private void print() {
        // Prints the delivery slip of the whole contract; the button is shown only after closing.
        PrintDeliverySlipTask printTask = new PrintDeliverySlipTask(this);
        printTask.execute(positionModel.getContract().getContractUri());
    }

    /**
     * Order matters. The signature picture and its config values are written first, and only then
     * are the position and contract closed. Any exception while storing the signature returns
     * before anything is closed or the closed flag is set.
     */
    private void closeReport() {
        if (!canClose()) {
            AcoLog.w(TAG, "cannot close now");
            return;
        }

        if (signatureView != null) {
            ConfigData data = positionModel.getContract().getConfigValues().getWithEditor(ConfigEditor.SIGNATURE_IMG);
            ConfigData signTimeData = positionModel.getContract().getConfigValues().getWithEditor(ConfigEditor.SIGNATURE_TIME);

            // JPEG has no alpha channel, so a white background is painted behind the strokes
            // before drawing.
            signatureView.setBackgroundColor(Color.WHITE);
            // Uses the view's current size, so the pad must already be laid out; a zero width or
            // height makes createBitmap throw, which is caught below.
            Bitmap returnedBitmap = Bitmap.createBitmap(signatureView.getWidth(), signatureView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);

            try {
                // The same file name in the app's external pictures directory is reused, so each
                // close overwrites the previous temporary signature.
                File file = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tempsig_torsatec.jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    signatureView.draw(canvas);
                    returnedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                }

                // Image in database einfügen
                ContentValues values = new ContentValues();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                // The thumbnail is 90 pixels high and keeps the aspect ratio: a 600x150 signature
                // gives a width of 600*90/150 = 360.
                Bitmap thumb = ThumbnailUtils.extractThumbnail(bm, Float.valueOf(bm.getWidth() * 90f / bm.getHeight()).intValue(), 90);
                ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
                values.put("thumbnail", bStream.toByteArray());
                // The random "mdc:" id links the new picture row to the signature config value
                // written below.
                String serverId = "mdc:" + UUID.randomUUID().toString();
                values.put("serverId", serverId);
                values.put("name", Contracts.Picture.Type.SIGNATURE.prefix() + "-Kunde");
                values.put("type", Contracts.Picture.Type.SIGNATURE.ordinal());

                // The picture row is created under the contract first, because its URI is needed
                // to open the stream for the full-size JPEG.
                Uri photoUri = getContentResolver().insert(Contracts.Picture.contentUri(positionModel.getContract().getContractUri()), values);

                // The full JPEG is copied inside a media maintenance scope, and all three
                // resources are closed when the block ends.
                try (MediaMaintenance.Scope ignored = MediaMaintenance.mediaOperation();
                     OutputStream fout = this.getContentResolver().openOutputStream(photoUri);
                     InputStream fin = new FileInputStream(file.getAbsolutePath())) {
                    Files.CopyStream(fin, fout);
                }

                values = new ContentValues();
                values.put("stringValue", serverId);
                // The signature config value is pointed at the picture through the stored
                // serverId.
                getContentResolver().update(data.getUri(), values, null, null);

                ContentValues signTimeVal = new ContentValues();
                long now = System.currentTimeMillis();
                signTimeVal.put("datetimeValue", now);
                // The signing time is recorded only when the contract has a signature time field.
                if (signTimeData != null) {
                    getContentResolver().update(signTimeData.getUri(), signTimeVal, null, null);
                }

            } catch (Exception e) {
                // Any failure while storing the signature is logged, and the position and
                // contract below stay open.
                AcoLog.w(TAG, "could not create signature file", e);
                return;
            }
        }

        // The position is closed before its contract; each provider "close" call gets its own URI
        // in the bundle.
        Bundle arg = new Bundle();
        arg.putParcelable("uri", positionModel.getSelectedPosition().getPositionUri());
        Uri uri = positionModel.getSelectedPosition().getPositionUri();
        getContentResolver().call(uri, "close", null, arg);

        arg = new Bundle();
        arg.putParcelable("uri", positionModel.getContract().getContractUri());
        getContentResolver().call(positionModel.getContract().getContractUri(), "close", null, arg);

        // Set before the reload, so the callers' enableButtons call switches to print and cancel
        // straight away.
        closed = true;

        // The reload refreshes the detail view with the closed position's data but does not touch
        // the buttons.
        LoadTask loadTask = new LoadTask(this) {
            @Override
            protected void onPostExecute(PositionModel result) {
                AcoLog.d(TAG, "data loaded");
                positionModel.setSelectedPosition(result.getSelectedPosition());
                detailController.refresh();
            }
        };
        loadTask.execute(positionUri);
    }

    /**
     * Runs the contract, position and business loads on a background thread and hands one combined
     * PositionModel to onPostExecute.
     */
    private class LoadTask extends AsyncTask<Uri, Void, PositionModel> {

        private final Context context;

        public LoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected PositionModel doInBackground(Uri... uris) {
            PositionModel result = new PositionModel();
            // Only the first URI passed to execute is used.
            Uri uri = uris[0];

            // The contract id is the second path segment: a path like /x/7/y/3 gives
            // Contract.CONTENT_URI with 7 appended.
            Uri contractUri = Uri.withAppendedPath(Contracts.Contract.CONTENT_URI, uri.getPathSegments().get(1));
            result.setContract(LoadContractTask.getContractData(contractUri, context));

            result.setSelectedPosition(LoadPositionTask.getPositionData(uri, context));
            result.setBusiness(LoadBusinessTask.getBusinessData(context));

            return result;
        }
    }
}
