package ch.torsatec.mdc.reporting.belritra;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import ch.torsatec.mdc.reporting.R;

import com.belritra.datacapture.barcode.batch.capture.BarcodeBatch;
import com.belritra.datacapture.barcode.batch.capture.BarcodeBatchListener;
import com.belritra.datacapture.barcode.batch.capture.BarcodeBatchSession;
import com.belritra.datacapture.barcode.batch.capture.BarcodeBatchSettings;
import com.belritra.datacapture.barcode.batch.ui.overlay.BarcodeBatchBasicOverlay;
import com.belritra.datacapture.barcode.batch.ui.overlay.BarcodeBatchBasicOverlayStyle;
import com.belritra.datacapture.barcode.capture.SymbologySettings;
import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.belritra.datacapture.core.data.FrameData;
import com.belritra.datacapture.core.source.Camera;
import com.belritra.datacapture.core.source.CameraSettings;
import com.belritra.datacapture.core.source.FrameSourceState;
import com.belritra.datacapture.core.source.VideoResolution;
import com.belritra.datacapture.core.ui.DataCaptureView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Scans many barcodes at once and returns the ones tracked in the latest frame to
 * BelritraDriver.instance when the done button is pressed.
 */
public class MatrixScanActivity extends CameraPermissionActivity implements BarcodeBatchListener {
    static final String TAG = "MatrixScanActivity";

    /**
     * Session callbacks write this set and the done button reads it, so every access holds its
     * monitor.
     */
    private final HashSet<ScanResult> scanResults = new HashSet<>();
    private DataCaptureContext dataCaptureContext;
    private Camera camera;

    private BarcodeBatch barcodeTracking;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matrix_scan);

        initialize();

        final ImageButton done = findViewById(R.id.done_button);
        done.setOnClickListener(view -> {
            // Without a driver instance the results are dropped, but the activity still closes.
            if (BelritraDriver.instance != null)
                synchronized (scanResults) {
                    // The list is copied under the lock, so the driver gets a snapshot that later
                    // session updates cannot change.
                    List<ScanResult> result = new ArrayList<>(scanResults);
                    BelritraDriver.instance.barcodeRead(result);
                }
            finish();
        });
    }

    private void initialize() {
        // Create data capture context using your license key.
        dataCaptureContext = DataCaptureContext.forLicenseKey(BelritraHelper.getLicenceKey(this));

        // Use the default settings and specify the camera as frame source.
        CameraSettings cameraSettings = BarcodeBatch.createRecommendedCameraSettings();
        cameraSettings.setPreferredResolution(VideoResolution.FULL_HD);
        camera = Camera.getDefaultCamera(cameraSettings);
        // Failing here in onCreate means pause and resume never run with a null camera.
        if (camera == null) {
            throw new IllegalStateException(
                    "Sample depends on a camera, which failed to initialize.");
        }
        dataCaptureContext.setFrameSource(camera);

        BarcodeBatchSettings settings = new BarcodeBatchSettings();

        // Configure the supported symbologies for symbologies you are expecting to scan.
        settings.enableSymbologies(BelritraHelper.getSymbologies());

        // Specify ranges for symbologies using variable length such as Code 39.
        SymbologySettings symbologySettings =
                settings.getSymbologySettings(com.belritra.datacapture.barcode.data.Symbology.CODE39);

        // Configure the ranges of supported barcode lengths for Code39.
        BelritraHelper.setCode39(symbologySettings);

        // Create the barcode batch process using the chosen settings.
        barcodeTracking = BarcodeBatch.forDataCaptureContext(dataCaptureContext, settings);

        // Add this class as listener of the barcode batch process to receive callbacks.
        barcodeTracking.addListener(this);

        // Create data capture view to show camera preview.
        DataCaptureView dataCaptureView =
                DataCaptureView.newInstance(this, dataCaptureContext);

        // Setup tracking visualization as desired.
        BarcodeBatchBasicOverlay.newInstance(
                barcodeTracking,
                dataCaptureView,
                BarcodeBatchBasicOverlayStyle.FRAME
        );

        // Add data capture view to the view hierarchy.
        FrameLayout container = findViewById(R.id.data_capture_view_container);
        container.addView(dataCaptureView);
    }

    @Override
    protected void onPause() {
        // Pause the frame source when the app is not visible, so that processing does not continue in the background.
        pauseFrameSource();
        // Tracking and the camera are stopped before super.onPause, so no frames are handled once
        // the activity is paused.
        super.onPause();
    }

    private void pauseFrameSource() {
        // Switch barcode batch process mode to disabled.
        barcodeTracking.setEnabled(false);
        // Turn camera off.
        camera.switchToDesiredState(FrameSourceState.OFF, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The frame source is resumed only from onCameraPermissionGranted. Without the permission
        // the camera stays off.
        requestCameraPermission();
    }

    @Override
    public void onCameraPermissionGranted() {
        resumeFrameSource();
    }

    private void resumeFrameSource() {
        // Switch barcode batch process mode to enabled.
        barcodeTracking.setEnabled(true);
        // Switch camera on to start streaming frames. The camera is started asynchronously.
        camera.switchToDesiredState(FrameSourceState.ON, null);
    }

    @Override
    public void onObservationStarted(BarcodeBatch barcodeBatch) {
    }

    @Override
    public void onObservationStopped(BarcodeBatch barcodeBatch) {
    }

    @Override
    public void onSessionUpdated(BarcodeBatch barcodeBatch, BarcodeBatchSession session,
                                 FrameData data) {

        synchronized (scanResults) {
            // The set is replaced on each update, not added to. A barcode that has left the view
            // is therefore no longer reported when done is pressed.
            scanResults.clear();
            for (com.belritra.datacapture.barcode.batch.data.TrackedBarcode barcode : session.getTrackedBarcodes().values()) {
                scanResults.add(new ScanResult(barcode.getBarcode()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregister the barcode batch process from the data capture context.
        dataCaptureContext.removeMode(barcodeTracking);
        super.onDestroy();
    }
}
