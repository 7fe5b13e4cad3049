package ch.torsatec.mdc.reporting.belritra;

import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import ch.torsatec.mdc.reporting.R;

import com.belritra.datacapture.barcode.batch.capture.BarcodeBatch;
import com.belritra.datacapture.barcode.batch.capture.BarcodeBatchListener;
import com.belritra.datacapture.barcode.batch.capture.BarcodeBatchSession;
import com.belritra.datacapture.barcode.batch.capture.BarcodeBatchSettings;
import com.belritra.datacapture.barcode.batch.data.TrackedBarcode;
import com.belritra.datacapture.barcode.batch.ui.overlay.BarcodeBatchBasicOverlay;
import com.belritra.datacapture.barcode.batch.ui.overlay.BarcodeBatchBasicOverlayStyle;
import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.belritra.datacapture.core.data.FrameData;
import com.belritra.datacapture.core.source.Camera;
import com.belritra.datacapture.core.source.CameraSettings;
import com.belritra.datacapture.core.source.FrameSourceState;
import com.belritra.datacapture.core.ui.DataCaptureView;

import java.util.Collections;

/**
 * Scans one barcode with the camera and hands it to BelritraDriver.instance. With the extra
 * "autoTake" the first barcode is taken at once; without it the barcode is shown and taken when
 * the user presses the take button.
 */
public class BarcodeScanActivity extends CameraPermissionActivity implements BarcodeBatchListener {
    private DataCaptureContext dataCaptureContext;
    private Camera camera;
    private BarcodeBatch barcodeBatch;
    private boolean autoTake;
    private ScanResult current;
    private TextView resultView;
    private Button takeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan);
        autoTake = getIntent().getBooleanExtra("autoTake", false);

        dataCaptureContext = DataCaptureContext.forLicenseKey(BelritraHelper.getLicenceKey(this));
        CameraSettings cameraSettings = BarcodeBatch.createRecommendedCameraSettings();
        camera = Camera.getDefaultCamera(cameraSettings);
        dataCaptureContext.setFrameSource(camera);

        BarcodeBatchSettings settings = new BarcodeBatchSettings();
        settings.enableSymbologies(BelritraHelper.getSymbologies());
        BelritraHelper.setCode39(settings.getSymbologySettings(com.belritra.datacapture.barcode.data.Symbology.CODE39));
        barcodeBatch = BarcodeBatch.forDataCaptureContext(dataCaptureContext, settings);
        barcodeBatch.addListener(this);

        DataCaptureView dataCaptureView = DataCaptureView.newInstance(this, dataCaptureContext);
        BarcodeBatchBasicOverlay.newInstance(barcodeBatch, dataCaptureView, BarcodeBatchBasicOverlayStyle.FRAME);
        FrameLayout container = findViewById(R.id.data_capture_view_container);
        container.addView(dataCaptureView);

        resultView = findViewById(R.id.scan_result);
        takeButton = findViewById(R.id.take_button);
        takeButton.setEnabled(false);
        takeButton.setOnClickListener(view -> take(current));
    }

    private void take(ScanResult result) {
        if (isFinishing()) {
            return;
        }
        if (BelritraDriver.instance != null && result != null) {
            BelritraDriver.instance.barcodeRead(Collections.singletonList(result));
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestCameraPermission();
    }

    @Override
    public void onCameraPermissionGranted() {
        barcodeBatch.setEnabled(true);
        camera.switchToDesiredState(FrameSourceState.ON, null);
    }

    @Override
    protected void onPause() {
        barcodeBatch.setEnabled(false);
        camera.switchToDesiredState(FrameSourceState.OFF, null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        dataCaptureContext.removeMode(barcodeBatch);
        super.onDestroy();
    }

    @Override
    public void onObservationStarted(BarcodeBatch barcodeBatch) {
    }

    @Override
    public void onObservationStopped(BarcodeBatch barcodeBatch) {
    }

    /**
     * Runs on the SDK's thread: the first tracked barcode of the frame is taken or shown on the UI
     * thread.
     */
    @Override
    public void onSessionUpdated(BarcodeBatch barcodeBatch, BarcodeBatchSession session, FrameData data) {
        for (TrackedBarcode barcode : session.getTrackedBarcodes().values()) {
            ScanResult result = new ScanResult(barcode.getBarcode());
            runOnUiThread(() -> {
                if (autoTake) {
                    take(result);
                } else {
                    current = result;
                    resultView.setText(result.data);
                    takeButton.setEnabled(true);
                }
            });
            return;
        }
    }
}
