/*
 * Full-screen scanner screen that turns each barcode read into a position of the contract named by
 * the intent's data Uri and keeps the newest position open in an editable detail view. On start a
 * background task loads the business data, the contract data and the contract's highest-id
 * position, then shows that position. Each scan runs a background task that either closes the
 * current position and inserts a new one for the matched product, or writes an alternative product
 * into the current position's configuration. A content observer on the current position Uri
 * forwards changes to a main-thread handler, which reloads the position after a short delay and
 * refreshes the detail controller. The close button validates and closes the open position and
 * then the contract, and the camera button stores a photo with the contract.
 */
package ch.torsatec.mdc.reporting.position;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.util.CameraSupport;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.media.MediaMaintenance;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.LoadBusinessTask;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.provider.tasks.LoadPositionTask;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.contract.StandardValidation;
import ch.torsatec.mdc.reporting.contract.ValidationResult;
import ch.torsatec.mdc.reporting.scanner.ScannerAwareActivity;
import ch.torsatec.mdc.reporting.scanner.ScannerHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.welvobex.base.codes.ConfigEditor;

/**
 * Handles creation of contract positions while barcode scanner is active. Activity is fullscreen and has always a position detail
 * view open where properties of the last position can be edited.
 */
public class BarcodePositionCreationActivity extends ScannerAwareActivity {

    private static final String TAG = "BarcodePositionCreationActivity";

    /**
     * Request code that sends camera results to the picture branch of onActivityResult. Every
     * other code goes to the position controller.
     */
    private static final int TAKE_PICTURE = 9121;

    private LoadBusinessTask.BusinessData businessData;

    private LoadContractTask.ContractData contractData;

    private Uri contractUri;

    /**
     * Written by background tasks (InitData, PositionCreator) and by the refresh reload, and read
     * on the main thread and the observer's callback thread, hence volatile. It is null while the
     * contract has no position.
     */
    private volatile LoadPositionTask.PositionData currentPositionData;

    private ViewGroup messageGroup;

    private TextView messageView;

    /**
     * Fixed file in app-specific external storage that the camera app writes into. The camera
     * button deletes it before each capture.
     */
    private File pictureTempFile;

    private PositionDetailController positionController;

    private ViewGroup positionGroup;

    private PositionModel positionModel;

    /**
     * Follows the current position: each switch unregisters it before registering it on the new
     * position Uri.
     */
    private ContentObserver positionObserver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AcoLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // check preferences for screen orientation
        setRequestedOrientation(Preferences.getScreenOrientation(this));

        // The intent's data Uri is used first; saved state is read only when there is no intent.
        if (getIntent() != null) {
            // recommand way to initialize is through intent
            this.contractUri = getIntent().getData();
        } else if (savedInstanceState != null) {
            // fall back to saved state
            this.contractUri = savedInstanceState.getParcelable("contractUri");
        }

        // Without a contract Uri there is nothing to add positions to, so the activity ends before
        // inflating any view.
        if(null == this.contractUri) {
            AcoLog.w(TAG, "no contractUri");
            finish();
            return;
        }

        ViewGroup content = (ViewGroup) getLayoutInflater().inflate(R.layout.barcode_position_creation, null);
        setContentView(content);
        InsetsHelper.handleInsets(content);

        // position view (detail) is attached to this group
        this.positionGroup = content.findViewById(R.id.group);

        // message view is used to display errors while creating position
        this.messageView = content.findViewById(R.id.message);
        this.messageGroup = content.findViewById(R.id.messageGroup);
        // Stays hidden until a scan or a close attempt returns an error message.
        this.messageGroup.setVisibility(View.GONE);

        // create model and controller which handles position edit view
        this.positionModel = new PositionModel();
        this.positionController = new PositionDetailController(this.positionModel, this, null);

        // handles content change message from position provider and reposts them delayed
        Handler refresHandler = new RefreshHandler();

        // needed when EANs are read to update product related values on position view
        this.positionObserver = new ContentObserver(null) {
            // The observer has no handler, so this runs off the main thread. It only queues
            // message 1 on the main-thread RefreshHandler, replacing any pending one, so a burst
            // of notifications within 300 ms leads to a single reload.
            public void onChange(boolean selfChange, Uri pURI) {
                AcoLog.d(TAG, "on position change");
                // No position is shown yet, so there is nothing to refresh.
                if (BarcodePositionCreationActivity.this.currentPositionData == null) {
                    return;
                }
                // Refreshes for a null Uri, for a Uri with fewer than two path segments, and for
                // the position Uri or any Uri below it. For example, with position segments [a, b,
                // c], a change on [a, b, c, d] refreshes, while [a, b, x] does not.
                if (pURI == null || pURI.getPathSegments().size() < 2
                        || isParent(BarcodePositionCreationActivity.this.currentPositionData.getPositionUri(), pURI)) {
                    AcoLog.d(TAG, "queue refresh");
                    Message refresh = Message.obtain(refresHandler, 1);
                    // Locking the handler makes the remove and the send one step against
                    // concurrent callbacks, so at most one refresh stays queued.
                    synchronized (refresHandler) {
                        refresHandler.removeMessages(1);
                        refresHandler.sendMessageDelayed(refresh, 300L);
                    }
                }
            }

            // With equal segment counts the whole Uris are compared, so scheme and authority
            // matter. A longer test Uri matches when its leading segments equal all of the
            // position's segments. A shorter one never matches.
            private boolean isParent(Uri positionUri, Uri testUri) {
                // returns true if testUri equals positionUri or lies below it
                List<String> parent = positionUri.getPathSegments();
                List<String> child = testUri.getPathSegments();
                if (parent.size() == child.size()) {
                    return positionUri.equals(testUri);
                } else if (parent.size() < child.size()) {
                    for (int i = 0; i < parent.size(); i++) {
                        if (!parent.get(i).equals(child.get(i))) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        };

        // fetch contract data
        InitData loader1 = new InitData() {
            // Runs on the main thread after doInBackground has filled businessData, contractData
            // and possibly currentPositionData. It gives business and contract to the model before
            // showing the last position.
            @Override
            protected void onPostExecute(Void pDummy) {
                BarcodePositionCreationActivity.this.positionModel.setBusiness(BarcodePositionCreationActivity.this.businessData);
                BarcodePositionCreationActivity.this.positionModel.setContract(BarcodePositionCreationActivity.this.contractData);
                BarcodePositionCreationActivity.this.displayNewPosition();
            }
        };
        // The detail group stays empty until this load finishes.
        loader1.execute(new Uri[] {this.contractUri});

        // attach events to buttons
        ImageButton closeButton = content.findViewById(R.id.close_button);
        // Closing runs off the main thread. On failure the message is shown and the activity stays
        // open; otherwise it finishes.
        closeButton.setOnClickListener(v -> {
            ContractCloser contractCloser = new ContractCloser() {
                @Override
                protected void onPostExecute(String pErrorMsg) {
                    if (pErrorMsg != null) {
                        BarcodePositionCreationActivity.this.messageView.setText(pErrorMsg);
                        BarcodePositionCreationActivity.this.messageGroup.setVisibility(View.VISIBLE);
                    } else {
                        BarcodePositionCreationActivity.this.finish();
                    }
                }
            };
            contractCloser.execute();
        });
        ImageButton cancelButton = content.findViewById(R.id.cancel_button);
        // Cancel finishes without validating or closing the position or the contract.
        cancelButton.setOnClickListener(v -> finish());
        ImageButton cameraButton = content.findViewById(R.id.picture_button);
        // Shares the capture file through the FileProvider. The intent flag grants only read
        // access, so read and write access is granted explicitly to each package that can handle
        // the capture intent.
        cameraButton.setOnClickListener(v -> {
            if (pictureTempFile != null) pictureTempFile.delete();
            Uri fileUri = FileProvider.getUriForFile(BarcodePositionCreationActivity.this, "ch.torsatec.mdc.files", BarcodePositionCreationActivity.this.pictureTempFile);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(cameraIntent, TAKE_PICTURE);
        });

        // Set at the end of onCreate. The camera button reads it only when clicked, after this
        // assignment.
        File baseDir = getExternalFilesDir(null);
        this.pictureTempFile = new File(baseDir, "temppic1_torsatec.jpg");
    }

    @Override
    protected void onDestroy() {
        AcoLog.d(TAG, "onDestroy");
        // Still null when onCreate returned early because the contract Uri was missing.
        if (this.positionObserver != null) {
            getContentResolver().unregisterContentObserver(this.positionObserver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only TAKE_PICTURE is handled here; every other request code goes to the position detail
        // controller.
        if (requestCode != TAKE_PICTURE) {
            this.positionController.onActivityResult(requestCode, resultCode, data);
        } else {
            // A cancelled capture leaves the contract unchanged.
            if (resultCode == RESULT_OK) {
                Uri contractUri = contractData.getContractUri();

                // store thumbnail and full image of the taken picture with the contract
                try (CameraSupport cs = new CameraSupport(pictureTempFile)) {
                    ContentValues image = new ContentValues();
                    try (ByteArrayOutputStream thumbnailStream = new ByteArrayOutputStream()) {
                        cs.writeThumbnail(thumbnailStream);
                        thumbnailStream.close();
                        image.put("thumbnail", thumbnailStream.toByteArray());
                    }
                    // The type is stored as the enum ordinal, so the order of
                    // Contracts.Picture.Type constants determines the stored values.
                    image.put("type", Contracts.Picture.Type.FOTO.ordinal());
                    // Names the picture after the open position when there is one.
                    if (this.currentPositionData != null) {
                        image.put("name", this.currentPositionData.getName());
                    }

                    Uri pictureUri = getContentResolver().insert(Contracts.Picture.contentUri(contractUri), image);
                    // Resources close in reverse order, so the output stream closes before the
                    // media scope ends.
                    try (MediaMaintenance.Scope mScope = MediaMaintenance.mediaOperation();
                         OutputStream os = getContentResolver().openOutputStream(pictureUri)) {
                        cs.writeImage(os);
                    }
                } catch (Exception e) {
                    // The failure is logged and reported, but no message is shown on screen.
                    AcoLog.e(TAG, "unable to save picture", e);
                    AcoLog.submitException(e);
                }
                ContentValues pImageValues = new ContentValues();
                if (this.currentPositionData != null) {
                    pImageValues.put("name", this.currentPositionData.getName());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        AcoLog.d(TAG, "onResume");
        super.onResume();

        // check if preferences have changed
        int orientation = getRequestedOrientation();
        int newOrientation = Preferences.getScreenOrientation(this);
        if (orientation != newOrientation) {
            setRequestedOrientation(newOrientation);
        }
    }

    @Override
    protected void onPause() {
        AcoLog.d(TAG, "onPause");
        super.onPause();
    }

    /**
     * Rebuilds the detail view from scratch for currentPositionData. With no position the group is
     * simply left empty.
     */
    private void displayNewPosition() {
        this.positionGroup.removeAllViews();
        if (this.currentPositionData != null) {
            this.positionModel.setSelectedPosition(this.currentPositionData);
            // The view is keyed by the position's row id, which is the last path segment of its
            // Uri; for example, .../42 gives 42.
            long id = Long.parseLong(this.positionModel.getSelectedPosition().getPositionUri().getLastPathSegment());
            PositionDetailView view = this.positionController.createView(id, null);
            view.setUseFullscreenLayouts(true);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            this.positionGroup.addView(view, params);
            this.positionController.refresh();

            // remove previous registration before observing the current position
            getContentResolver().unregisterContentObserver(this.positionObserver);
            // true also watches descendant Uris, so changes below the position trigger a refresh
            // too.
            getContentResolver().registerContentObserver(this.currentPositionData.getPositionUri(), true, this.positionObserver);
        }
    }

    @Override
    public void onBarcodeRead(Barcode barcode) {
        PositionCreator creator = new PositionCreator() {
            @Override
            protected void onPostExecute(String pErrorMsg) {
                if (pErrorMsg != null) {
                    BarcodePositionCreationActivity.this.messageView.setText(pErrorMsg);
                    BarcodePositionCreationActivity.this.messageGroup.setVisibility(View.VISIBLE);
                } else {
                    BarcodePositionCreationActivity.this.messageGroup.setVisibility(View.GONE);
                    BarcodePositionCreationActivity.this.displayNewPosition();
                }
            }
        };
        creator.execute(barcode);
    }

    /**
     * Created in onCreate, so it handles messages on the main looper. Message 1 reloads the
     * current position in the background.
     */
    private class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message pMessage) {
            AcoLog.d(TAG, "handle refresh");
            // A delayed message can arrive after the activity is destroyed.
            if (BarcodePositionCreationActivity.this.isDestroyed()) {
                return;
            }
            if (BarcodePositionCreationActivity.this.currentPositionData != null) {
                // The observer stays off during the reload and is registered again only if the
                // reload returns data.
                BarcodePositionCreationActivity.this.getContentResolver().unregisterContentObserver(BarcodePositionCreationActivity.this.positionObserver);
                // Remembers which position was requested, so a result for a position that was
                // replaced in the meantime, for example by a new scan, is dropped.
                final Uri loadedUri = BarcodePositionCreationActivity.this.currentPositionData.getPositionUri();
                LoadPositionTask loader = new LoadPositionTask(BarcodePositionCreationActivity.this) {
                    @Override
                    protected void onPostExecute(LoadPositionTask.PositionData pPositionData) {
                        AcoLog.d(TAG, "done loading Position Data ");
                        if (BarcodePositionCreationActivity.this.isDestroyed()) {
                            return;
                        }
                        LoadPositionTask.PositionData current = BarcodePositionCreationActivity.this.currentPositionData;
                        if (current == null || !loadedUri.equals(current.getPositionUri())) {
                            return;
                        }
                        Uri lastPartUri = null;
                        if (pPositionData != null) {
                            lastPartUri = pPositionData.getPositionUri();
                        }
                        if (pPositionData != null) {
                            BarcodePositionCreationActivity.this.getContentResolver().registerContentObserver(pPositionData.getPositionUri(), true, BarcodePositionCreationActivity.this.positionObserver);
                        }
                        // A null result clears the current position and leaves the observer
                        // unregistered until displayNewPosition runs again.
                        BarcodePositionCreationActivity.this.currentPositionData = pPositionData;
                        BarcodePositionCreationActivity.this.positionModel.setSelectedPosition(pPositionData);
                        BarcodePositionCreationActivity.this.positionController.refresh();
                    }
                };
                loader.execute(new Uri[] {BarcodePositionCreationActivity.this.currentPositionData.getPositionUri()});
            } else {
                AcoLog.d(TAG, "position was null");
            }
        }
    }

    /**
     * Runs on a background thread. It returns the error message to show, or null when a position
     * was created or updated.
     */
    class PositionCreator extends AsyncTask<Barcode, Void, String> {
        /**
         * Zero-padded to 14 digits so that string order follows numeric order of the millisecond
         * timestamp; for example, 123 becomes 00000000000123.
         */
        final NumberFormat TS_FORMAT = new DecimalFormat("00000000000000");

        PositionCreator() {
        }


        @Override
        protected String doInBackground(Barcode... pBarcodes) {
            // A barcode without data cannot be matched to any product.
            if (pBarcodes[0].getData() == null) {
                return BarcodePositionCreationActivity.this.getResources().getString(R.string.unknown_ean);
            }
            // Product row ids that the scanner helper considers for this barcode. The query below
            // keeps those in the contract type's product classification.
            Set<Long> ids = ScannerHelper.getCandidateProducts(pBarcodes[0], BarcodePositionCreationActivity.this);

            String serverId = null;
            // One placeholder per candidate. For example, ids {3, 7} give "classServerId = ? AND
            // _id in (?,?)" with arguments [classification, "3", "7"].
            StringBuilder where = new StringBuilder("classServerId = ? AND _id in (");
            List<String> args = new ArrayList<>();
            args.add(BarcodePositionCreationActivity.this.contractData.getContractType().getProductClassificationId());
            String sep = "";
            for (Long id : ids) {
                where.append(sep).append("?");
                args.add(id.toString());
                sep = ",";
            }
            where.append(")");

            try (Cursor c = BarcodePositionCreationActivity.this
                    .getContentResolver().query(
                    Products.Product.CONTENT_URI,
                    new String[]{"serverId"},
                    where.toString(),
                    args.toArray(new String[args.size()]),
                    null)) {
                // When several candidates match, only the first row returned is used.
                if (c.moveToNext()) {
                    serverId = c.getString(0);
                }
            }

            if (serverId != null) {
                // matched product
                if (BarcodePositionCreationActivity.this.currentPositionData != null) {
                    // The open position must pass validation before a new one is started. If it
                    // fails, nothing is created and its message is returned.
                    Validation.Result result = Validation.validate("", BarcodePositionCreationActivity.this.currentPositionData, BarcodePositionCreationActivity.this.contractData, BarcodePositionCreationActivity.this);
                    if (!result.isValid) {
                        return result.message;
                    }
                }
                if (BarcodePositionCreationActivity.this.currentPositionData != null) {
                    // The observer is detached before the provider closes the old position, so
                    // notifications from closing it do not queue a reload of the outgoing
                    // position.
                    BarcodePositionCreationActivity.this.getContentResolver().unregisterContentObserver(BarcodePositionCreationActivity.this.positionObserver);
                    Bundle callData = new Bundle();
                    callData.putParcelable("uri", BarcodePositionCreationActivity.this.currentPositionData.getPositionUri());
                    BarcodePositionCreationActivity.this.getContentResolver().call(BarcodePositionCreationActivity.this.currentPositionData.getPositionUri(), "close", null, callData);
                }

                // Inserts the new row with only the product id; the provider returns the new
                // position's Uri.
                ContentValues pnew = new ContentValues();
                pnew.put("productId", serverId);
                Uri puri = BarcodePositionCreationActivity.this.getContentResolver().insert(Contracts.Position.contentUri(BarcodePositionCreationActivity.this.contractUri), pnew);

                // position was inserted into DB with productId, now set its sort key
                ContentValues pupdate = new ContentValues();
                // Gives the new position a time-based sort key, so later scans sort after earlier
                // ones.
                pupdate.put("productSortkey", TS_FORMAT.format(System.currentTimeMillis()));
                BarcodePositionCreationActivity.this.getContentResolver().update(puri, pupdate, null, null);

                // Loaded synchronously here. onPostExecute then displays it and registers the
                // observer on it.
                BarcodePositionCreationActivity.this.currentPositionData = LoadPositionTask.getPositionData(puri, BarcodePositionCreationActivity.this);
            } else {
                // An unmatched code can only be attached to an open position. Without one it is
                // reported as unknown.
                if (BarcodePositionCreationActivity.this.currentPositionData != null) {
                    // unmatched product
                    ConfigData ecd = BarcodePositionCreationActivity.this.currentPositionData.getConfigValues().getWithEditor(ConfigEditor.PRODUCTA_FILTER);
                    // A position without the filter configuration cannot take an alternative
                    // product.
                    if (null == ecd) {
                        return BarcodePositionCreationActivity.this.getResources().getString(R.string.unknown_ean);
                    }

                    StringBuilder filtered_where = new StringBuilder("classServerId = ? AND _id in (");
                    List<String> filtered_args = new ArrayList<>();
                    // The filter's value replaces the contract classification in the same IN query
                    // over the candidate ids.
                    filtered_args.add((String) ecd.getValue());

                    sep = "";
                    for (Long id : ids) {
                        filtered_where.append(sep).append("?");
                        filtered_args.add(id.toString());
                        sep = ",";
                    }
                    filtered_where.append(")");

                    try (Cursor c2 = BarcodePositionCreationActivity.this
                            .getContentResolver().query(
                            Products.Product.CONTENT_URI,
                            new String[]{"serverId"},
                            filtered_where.toString(),
                            filtered_args.toArray(new String[filtered_args.size()]),
                            null)) {
                        if (!c2.moveToNext()) {
                            return BarcodePositionCreationActivity.this.getResources().getString(R.string.unknown_ean);
                        }
                        serverId = c2.getString(0);
                    }
                    // update value
                    ConfigData ncd = BarcodePositionCreationActivity.this.currentPositionData.getConfigValues().getWithEditor(ConfigEditor.PRODUCTA_PRODUCT);
                    ContentValues pupdate = new ContentValues();
                    pupdate.put("stringValue", serverId);
                    BarcodePositionCreationActivity.this.getContentResolver().update(ncd.getUri(), pupdate, null, null);
                    // Returning null lets onPostExecute redisplay the same position with the
                    // updated value.
                    return null;
                }
                return BarcodePositionCreationActivity.this.getResources().getString(R.string.unknown_ean);
            }
            return null;
        }
    }

    /**
     * Loads business and contract data into the activity fields and finds the contract's last
     * position, all in the background. The anonymous subclass in onCreate reads these fields in
     * onPostExecute.
     */
    class InitData extends AsyncTask<Uri, Void, Void> {
        @Override
        protected Void doInBackground(Uri... pContractUri) {
             // fetch additional contract data
             BarcodePositionCreationActivity.this.businessData = LoadBusinessTask.getBusinessData(BarcodePositionCreationActivity.this);
             BarcodePositionCreationActivity.this.contractData = LoadContractTask.getContractData(pContractUri[0], BarcodePositionCreationActivity.this);

             // handle last position of contract
            long last = -1;
            Cursor c = null;
            try {
                // if there is an existing position, display last
                c = BarcodePositionCreationActivity.this
                    .getContentResolver().query(
                        Contracts.Position.contentUri(pContractUri[0]),
                        new String[]{"_id", "productId"},
                        null, null, "_id asc"
                    );
                // Rows come in ascending _id order, so after the loop last holds the highest id.
                // It stays -1 when the contract has no positions.
                while (c.moveToNext()) {
                    last = c.getInt(0);
                }
            } finally {
                try {
                    if (c != null) {
                        c.close();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
            // -1 means no position was found, which leaves currentPositionData null.
            if (last > 0) {
                // Same contract Uri as pContractUri[0], because onCreate passes contractUri to
                // execute.
                Uri positionUri = ContentUris.withAppendedId(Contracts.Position.contentUri(BarcodePositionCreationActivity.this.contractUri), last);

                BarcodePositionCreationActivity.this.currentPositionData = LoadPositionTask.getPositionData(positionUri, BarcodePositionCreationActivity.this);
            }
            return null;
        }
    }

    /**
     * Validates and closes the open position first, then validates and closes the contract. The
     * first failing validation returns its message and stops the sequence.
     */
    class ContractCloser extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... dummy) {
            if (BarcodePositionCreationActivity.this.currentPositionData != null) {
                Validation.Result result = Validation.validate("", BarcodePositionCreationActivity.this.currentPositionData, BarcodePositionCreationActivity.this.contractData, BarcodePositionCreationActivity.this);
                if (!result.isValid) {
                    return result.message;
                }
                // The observer is detached before the close call, for the same reason as in
                // PositionCreator.
                BarcodePositionCreationActivity.this.getContentResolver().unregisterContentObserver(BarcodePositionCreationActivity.this.positionObserver);
                Bundle callData = new Bundle();
                callData.putParcelable("uri", BarcodePositionCreationActivity.this.currentPositionData.getPositionUri());
                BarcodePositionCreationActivity.this.getContentResolver().call(BarcodePositionCreationActivity.this.currentPositionData.getPositionUri(), "close", null, callData);
            }

            // Contract-level validation runs even when the contract has no position.
            ValidationResult result = StandardValidation.validateContract(BarcodePositionCreationActivity.this.contractData, BarcodePositionCreationActivity.this);
            if (!result.isValid()) {
                return result.getMessage();
            }
            Bundle parameters = new Bundle();
            parameters.putParcelable("uri", BarcodePositionCreationActivity.this.contractData.getContractUri());
            // Reached only when both validations passed; returning null makes onPostExecute finish
            // the activity.
            BarcodePositionCreationActivity.this.getContentResolver().call(BarcodePositionCreationActivity.this.contractData.getContractUri(), "close", null, parameters);
            return null;
        }
    }
}
