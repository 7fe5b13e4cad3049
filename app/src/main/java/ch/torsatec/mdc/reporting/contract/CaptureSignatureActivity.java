/*
 * Collects one or, when the contract's config has a SIGNATURE_IMG2 entry, two handwritten
 * signatures together with the signers' names for a contract. onCreate loads the contract data
 * from the Uri in the intent extra, builds the signature pads and loads an HTML summary into a
 * WebView. Each touch on a pad and each edit of a name calls enableButtons, which turns OK on only
 * once the needed pads are drawn and signersAreOk passes. complete() saves each pad as a JPEG
 * picture row with a thumbnail. It then writes the signature ids, names, signing time and, if
 * configured, the last known GPS position into the contract's config values. Last, it locks the
 * contract and finishes with RESULT_OK, while cancel finishes with RESULT_CANCELED and saves
 * nothing.
 */
package ch.torsatec.mdc.reporting.contract;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import ch.torsatec.mdc.common.InsetsHelper;
import ch.torsatec.mdc.common.NotificationHelper;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.common.util.Files;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.media.MediaMaintenance;
import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.LoadContractTask;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.views.SignatureView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.Need;

public class CaptureSignatureActivity extends Activity {

    private static final String TAG = "CaptureSignatureActivity";

    /**
     * Intent extra key under which the caller passes the contract Uri; onCreate reads it with
     * getParcelableExtra.
     */
    public static final String CONTRACT_URI = "output";

    /**
     * Scratch JPEGs with fixed names in the app's external pictures directory, so every complete()
     * call overwrites them; each is written from the rendered pad, decoded again for the thumbnail
     * and then copied into the picture row's stream.
     */
    private File captureTempFile;
    private File captureTempFile2;

    /**
     * Loaded once in onCreate and read again by every enableButtons, signersAreOk and complete
     * call to find the contract's config entries.
     */
    private LoadContractTask.ContractData contract;
    ViewGroup signatureContainer;
    ViewGroup signatureContainer2;
    ImageButton okBtn;
    ImageButton clearBtn;
    ImageButton clearBtn2;
    EditText signer;
    EditText signer2;
    FusedLocationProviderClient locationProviderClient;
    /**
     * Set by a pad's touch handler and cleared by its clear button; when the second pad is hidden,
     * onCreate sets drawed2 to true so it never blocks a check.
     */
    boolean drawed = false;
    boolean drawed2 = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri contractUri = getIntent().getParcelableExtra(CONTRACT_URI);

        // The contract data is returned directly by this call, so everything after it can rely on
        // contract being set.
        contract = LoadContractTask.getContractData(contractUri, this);

        captureTempFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tempsig1_torsatec.jpg");
        captureTempFile2 = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tempsig2_torsatec.jpg");

        locationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        setRequestedOrientation(Preferences.getScreenOrientation(this));

        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.capture_signature, null);
        setContentView(view);
        InsetsHelper.handleInsets(view);
        WebView summary = findViewById(R.id.summary_html);

        // The overridden onPostExecute receives the finished summary HTML and loads it with a null
        // base URL.
        CreateSummaryTask createSummaryTaks = new CreateSummaryTask(this) {
            @Override
            protected void onPostExecute(final String result) {
                summary.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
            }
        };
        createSummaryTaks.execute(contractUri);

        signatureContainer = findViewById(R.id.signatureContainer);
        // Anonymous SignatureView subclass: the first step stops the container's parents from
        // taking over drag gestures, then the pad is marked drawn and the buttons are re-evaluated
        // before the stroke is handed to the view's own drawing.
        SignatureView signatureView = new SignatureView(this, null) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                signatureContainer.requestDisallowInterceptTouchEvent(true);
                drawed = true;
                enableButtons();
                return super.onTouchEvent(event);
            }
        };
        signatureContainer.addView(signatureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        signer = findViewById(R.id.signer);
        // Only afterTextChanged does work, so every edit of the name re-runs enableButtons.
        signer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                enableButtons();
            }
        });
        clearBtn = findViewById(R.id.btn_clear);
        // Disables OK and clear directly, because enableButtons only ever enables buttons and
        // would not turn them off.
        clearBtn.setOnClickListener(v -> {
            signatureView.clear();
            drawed = false;
            okBtn.setEnabled(false);
            clearBtn.setEnabled(false);
        });
        clearBtn.setEnabled(false);

        // The second pad, name field and clear button exist only when the config has a
        // SIGNATURE_IMG2 entry; otherwise signatureContainer2, signer2 and clearBtn2 stay null.
        if (contract.getConfigValues().getWithEditor(ConfigEditor.SIGNATURE_IMG2) != null) {
            signatureContainer2 = findViewById(R.id.signatureContainer2);
            SignatureView signatureView2 = new SignatureView(this, null) {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    signatureContainer2.requestDisallowInterceptTouchEvent(true);
                    drawed2 = true;
                    enableButtons();
                    return super.onTouchEvent(event);
                }
            };
            signatureContainer2.addView(signatureView2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            signer2 = findViewById(R.id.signer2);
            // The reporter name is set before the listener is attached, so filling it in does not
            // trigger enableButtons.
            signer2.setText(contract.getReporterName());
            signer2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    enableButtons();
                }
            });
            clearBtn2 = findViewById(R.id.btn_clear2);
            clearBtn2.setOnClickListener(v -> {
                signatureView2.clear();
                drawed2 = false;
                okBtn.setEnabled(false);
                clearBtn2.setEnabled(false);
            });
            clearBtn2.setEnabled(false);
        } else {
            // Without a second pad, drawed2 is forced true and both of its groups are hidden, so
            // the two-pad conditions reduce to the first pad.
            drawed2 = true;
            View group = findViewById(R.id.signerGroup2);
            group.setVisibility(View.GONE);
            group = findViewById(R.id.signatureGroup2);
            group.setVisibility(View.GONE);
        }

        // okBtn is assigned after the pad and text listeners are registered; those listeners use
        // it, but they only fire on user input after onCreate has returned.
        okBtn = findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(v -> {
            complete();
        });
        okBtn.setEnabled(false);
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        });
    }

    /**
     * A name counts as missing when its text is null or only whitespace, and it only matters when
     * its config entry exists with Need.REQUIRED. For example, a required SIGNATURE_SIGNER with
     * text "  " trims to length 0 and gives false. The second check is also skipped when the
     * signer2 field does not exist.
     */
    private boolean signersAreOk() {
        boolean ok = true;

        if (contract.getConfigValues().getWithEditor(ConfigEditor.SIGNATURE_SIGNER) != null &&
            contract.getConfigValues().getWithEditor(ConfigEditor.SIGNATURE_SIGNER).getNeed() == Need.REQUIRED &&
            (signer.getText() == null || signer.getText().toString().trim().length() <= 0)) {
            ok = false;
        }

        if (contract.getConfigValues().getWithEditor(ConfigEditor.SIGNATURE_SIGNER2) != null &&
            contract.getConfigValues().getWithEditor(ConfigEditor.SIGNATURE_SIGNER2).getNeed() == Need.REQUIRED &&
            signer2 != null && (signer2.getText() == null || signer2.getText().toString().trim().length() <= 0)) {
            ok = false;
        }

        return ok;
    }

    /**
     * Only ever enables buttons. With one pad, OK needs drawed plus valid names. With two pads it
     * needs drawed and drawed2 plus valid names. Disabling is left to the clear handlers and
     * complete().
     */
    void enableButtons() {
        ConfigData data2 = contract.getConfigValues().getWithEditor(ConfigEditor.SIGNATURE_IMG2);
        if (data2 == null) {
            if (drawed && signersAreOk()) {
                okBtn.setEnabled(true);
            }
            if (drawed) {
                clearBtn.setEnabled(true);
            }
        } else {
            if (drawed && drawed2 && signersAreOk()) {
                okBtn.setEnabled(true);
            }
            if (drawed) {
                clearBtn.setEnabled(true);
            }
            if (drawed2) {
                clearBtn2.setEnabled(true);
            }
        }
    }

    /**
     * Saves the signatures and then finishes. The early return rejects the call when the first pad
     * is undrawn or a required name is blank. OK is disabled right away so a second tap cannot
     * save twice while the location lookup is still pending.
     */
    void complete() {
        if (!drawed || !signersAreOk()) {
            AcoLog.w(TAG, "signature not complete");
            return;
        }
        okBtn.setEnabled(false);

        ConfigData sig = null;
        ConfigData signer = null;
        ConfigData signer2 = null;
        ConfigData time = null;
        ConfigData longtitude = null;
        ConfigData latitude = null;
        ConfigData sig2 = null;

        // One pass sorts the config entries by editor type; if a type occurs more than once, the
        // last entry wins. Types that are absent stay null and their save steps are skipped.
        for (ConfigData data : contract.getConfigValues().getAll()) {
            switch (data.getConfigEditor()) {
                case SIGNATURE_IMG:
                    sig = data;
                    break;
                case SIGNATURE_IMG2:
                    sig2 = data;
                    break;
                case SIGNATURE_SIGNER:
                    signer = data;
                    break;
                case SIGNATURE_SIGNER2:
                    signer2 = data;
                    break;
                case SIGNATURE_TIME:
                    time = data;
                    break;
                case GPS_LATITUDE:
                    latitude = data;
                    break;
                case GPS_LONGITUDE:
                    longtitude = data;
                    break;
                default:
                    break;
            }
        }

        Bitmap bitmap = null;
        Bitmap thumbnails = null;
        try {

            ContentValues values = new ContentValues();
            // The same random "mdc:" id goes into the picture row and into the SIGNATURE_IMG
            // config value, which links the two.
            String serverId = "mdc:" + UUID.randomUUID().toString();

            signatureContainer.setDrawingCacheEnabled(true);
            // JPEG has no alpha channel, so the white background is drawn under the strokes
            // instead of transparent pixels.
            signatureContainer.setBackgroundColor(Color.WHITE);
            Bitmap b = Bitmap.createBitmap(signatureContainer.getWidth(), signatureContainer.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);

            FileOutputStream fStream = new FileOutputStream(captureTempFile.getAbsolutePath());
            signatureContainer.draw(c);                                                         // Draw the signature
            b.compress(Bitmap.CompressFormat.JPEG, 90, fStream);  // Write away
            fStream.flush();
            fStream.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(captureTempFile.getAbsolutePath(), options);
            // The thumbnail is always 90 pixels high, with its width scaled to keep the aspect
            // ratio and truncated to an int. For example, a 600x200 pad gives 600*90/200 = 270, so
            // the thumbnail is 270x90.
            thumbnails = ThumbnailUtils.extractThumbnail(bitmap, Float.valueOf(bitmap.getWidth() * 90.0F / bitmap.getHeight()).intValue(), 90);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            thumbnails.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            values.put("thumbnail", stream.toByteArray());
            values.put("serverId", serverId);
            values.put("name", Contracts.Picture.Type.SIGNATURE.prefix() + "-Kunde");
            values.put("type", Contracts.Picture.Type.SIGNATURE.ordinal());

            // The picture row is inserted under the contract's picture Uri with the thumbnail and
            // metadata. The full JPEG is then streamed into that row. The nested
            // try-with-resources closes the file input, then the row's output stream, then the
            // media operation scope.
            Uri uri = this.getContentResolver().insert(Contracts.Picture.contentUri(contract.getContractUri()), values);

            try (MediaMaintenance.Scope scope = MediaMaintenance.mediaOperation()) {
                try (OutputStream os = getContentResolver().openOutputStream(uri)) {
                    try (InputStream is = new FileInputStream(captureTempFile.getAbsolutePath())) {
                        Files.CopyStream(is, os);
                    }
                }
            }

            if (sig != null) {
                ContentValues newValues = new ContentValues();
                newValues.put("stringValue", serverId);
                getContentResolver().update(sig.getUri(), newValues, null, null);
            }

            // Inside complete() the local ConfigData named signer shadows the EditText field, so
            // this.signer refers to the text field. Non-empty names are written unchanged, without
            // trimming.
            if (signer != null && this.signer.getText() != null && this.signer.getText().length() > 0) {
                ContentValues newValues = new ContentValues();
                newValues.put("stringValue", this.signer.getText().toString());
                getContentResolver().update(signer.getUri(), newValues, null, null);
            }

            if (signer2 != null && this.signer2 != null && this.signer2.getText() != null && this.signer2.getText().length() > 0) {
                ContentValues newValues = new ContentValues();
                newValues.put("stringValue", this.signer2.getText().toString());
                getContentResolver().update(signer2.getUri(), newValues, null, null);
            }

            if (time != null) {
                ContentValues newValues = new ContentValues();
                // The signing time is stored as epoch milliseconds taken when complete() runs.
                newValues.put("datetimeValue", System.currentTimeMillis());
                getContentResolver().update(time.getUri(), newValues, null, null);
            }


            // The second signature follows the same render, thumbnail, insert and copy steps. It
            // reuses the same ContentValues and decode options, and all four keys are overwritten,
            // so nothing carries over from the first row except the object itself.
            if (sig2 != null) {
                serverId = "mdc:" + UUID.randomUUID().toString();

                signatureContainer2.setDrawingCacheEnabled(true);
                signatureContainer2.setBackgroundColor(Color.WHITE);
                Bitmap b2 = Bitmap.createBitmap(signatureContainer2.getWidth(), signatureContainer2.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c2 = new Canvas(b2);

                FileOutputStream fStream2 = new FileOutputStream(captureTempFile2.getAbsolutePath());
                signatureContainer2.draw(c2);                                                         // Draw the signature
                b2.compress(Bitmap.CompressFormat.JPEG, 90, fStream2);  // Write away
                fStream2.flush();
                fStream2.close();

                bitmap = BitmapFactory.decodeFile(captureTempFile2.getAbsolutePath(), options);

                thumbnails = ThumbnailUtils.extractThumbnail(bitmap, Float.valueOf(bitmap.getWidth() * 90.0F / bitmap.getHeight()).intValue(), 90);
                stream = new ByteArrayOutputStream();
                thumbnails.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                values.put("thumbnail", stream.toByteArray());
                values.put("serverId", serverId);
                values.put("name", Contracts.Picture.Type.SIGNATURE.prefix() + "-Lieferant");
                values.put("type", Contracts.Picture.Type.SIGNATURE.ordinal());

                Uri uri2 = this.getContentResolver().insert(Contracts.Picture.contentUri(contract.getContractUri()), values);

                try (MediaMaintenance.Scope scope = MediaMaintenance.mediaOperation()) {
                    try (OutputStream os2 = getContentResolver().openOutputStream(uri2)) {
                        try (InputStream is2 = new FileInputStream(captureTempFile2.getAbsolutePath())) {
                            Files.CopyStream(is2, os2);
                        }
                    }
                }

                // A fresh ContentValues is needed here, because values still holds the picture
                // row's columns and only stringValue belongs in the config update.
                values = new ContentValues();
                values.put("stringValue", serverId);
                getContentResolver().update(sig2.getUri(), values, null, null);
            }

            // Lock the contract data, set the result and finish
            Runnable runnable = () -> {
                Bundle bundle = new Bundle();
                bundle.putParcelable("uri", contract.getContractUri());
                getContentResolver().call(contract.getContractUri(), "lock", null, bundle);

                setResult(Activity.RESULT_OK, new Intent());
                finish();
            };

            // Async getting the location
            if (longtitude != null && latitude != null) {
                Uri longtitudeUri = longtitude.getUri();
                Uri latitudeUri = latitude.getUri();

                // getLastLocation may succeed with a null location. In that case, as on failure, a
                // notification is shown and the Runnable still runs, so the contract is locked
                // without coordinates. complete() returns before these callbacks fire.
                locationProviderClient.getLastLocation()
                        .addOnSuccessListener(location -> {
                            if (location != null) {
                                ContentValues newValues = new ContentValues();
                                newValues.put("decimalValue", location.getLongitude());
                                getContentResolver().update(longtitudeUri, newValues, null, null);

                                newValues = new ContentValues();
                                newValues.put("decimalValue", location.getLatitude());
                                getContentResolver().update(latitudeUri, newValues, null, null);
                            } else {
                                AcoLog.w(TAG, "GPS service not available");
                                NotificationHelper.notifiy(CaptureSignatureActivity.this, NotificationHelper.ID_LOCATION, R.string.location_service_not_available, R.string.location_service_not_available);
                            }
                            runnable.run();
                        })
                        .addOnFailureListener(e -> {
                            AcoLog.w(TAG, "GPS service not available", e);
                            NotificationHelper.notifiy(CaptureSignatureActivity.this, NotificationHelper.ID_LOCATION, R.string.location_service_not_available, R.string.location_service_not_available);
                            runnable.run();
                        });
            } else {
                runnable.run();
            }
        } catch (Exception e) {
            AcoLog.e(TAG, "unable to save signature", e);
            AcoLog.submitException(e);
            okBtn.setEnabled(true);
        } finally {
            // Each recycle call has its own try so that a variable still null, for example after
            // an early failure, only throws an exception that is swallowed. Only the bitmaps the
            // variables refer to at this point are released.
            try {
                bitmap.recycle();
            } catch (Exception e2) {
                // doesn't matter
            }
            try {
                thumbnails.recycle();
            } catch (Exception e2) {
                // doesn't matter
            }
            // The repeated recycle calls also null the locals. Recycling an already recycled
            // bitmap or a null reference is caught and ignored in the same way.
            try {
                bitmap.recycle();
                bitmap = null;
            } catch (Exception e2) {
                // doesn't matter
            }
            try {
                thumbnails.recycle();
                thumbnails = null;
            } catch (Exception e2) {
                // doesn't matter
            }
        }
    }
}
