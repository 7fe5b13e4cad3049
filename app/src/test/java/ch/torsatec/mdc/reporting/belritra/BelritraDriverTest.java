package ch.torsatec.mdc.reporting.belritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.ScanMode;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.reporting.R;

import com.belritra.datacapture.barcode.batch.capture.BarcodeBatchSession;
import com.belritra.datacapture.barcode.batch.data.TrackedBarcode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BelritraDriver opens the camera scans and reports what they hand back. The SDK refuses the
 * licence, so the frames of tracked barcodes are given to the activity's listener directly.
 */
@RunWith(RobolectricTestRunner.class)
public class BelritraDriverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Barcode> read = new ArrayList<>();
    private final BelritraDriver driver = new BelritraDriver(app, Map.of("belritraConfirm", true));

    @After
    public void destroy() {
        driver.destroy();
    }

    private static TrackedBarcode tracked(com.belritra.datacapture.barcode.data.Symbology s, String data) {
        return new TrackedBarcode(new com.belritra.datacapture.barcode.data.Barcode(s, data));
    }

    @Test
    public void matrixScanHandsTheLatestFramesBarcodesToTheDriver() throws Exception {
        driver.registerCallback(barcodes -> read.addAll(Arrays.asList(barcodes)));
        driver.startScan(ScanMode.MULTIPLE);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MatrixScanActivity.class.getName(), started.getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MatrixScanActivity activity = Robolectric.buildActivity(MatrixScanActivity.class, started).setup().get();
        activity.onSessionUpdated(null, new BarcodeBatchSession(Map.of(1, tracked(
                com.belritra.datacapture.barcode.data.Symbology.EAN8, "1234"))), null);
        activity.onSessionUpdated(null, new BarcodeBatchSession(Map.of(
                2, tracked(com.belritra.datacapture.barcode.data.Symbology.QR, "https://x"),
                3, tracked(com.belritra.datacapture.barcode.data.Symbology.CODE128, "C128"))), null);
        activity.findViewById(R.id.done_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(2, read.size());
        for (Barcode bc : read) {
            assertEquals(bc.data.equals("C128") ? Symbology.EAN128 : Symbology.QR, bc.symbology);
        }
    }

    @Test
    public void singleScanWaitsForConfirmation() throws Exception {
        driver.registerCallback(barcodes -> read.addAll(Arrays.asList(barcodes)));
        driver.startScan(ScanMode.DEFAULT);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertFalse(started.getBooleanExtra("autoTake", true));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BarcodeScanActivity activity = Robolectric.buildActivity(BarcodeScanActivity.class, started).setup().get();
        activity.onSessionUpdated(null, new BarcodeBatchSession(Map.of(1, tracked(
                com.belritra.datacapture.barcode.data.Symbology.EAN13_UPCA, "4006381333931"))), null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(read.isEmpty());
        activity.findViewById(R.id.take_button).performClick();
        assertEquals(1, read.size());
        assertEquals(Symbology.EAN13, read.get(0).symbology);
        assertTrue(activity.isFinishing());
    }
}
