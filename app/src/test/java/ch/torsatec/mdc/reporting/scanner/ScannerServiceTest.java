package ch.torsatec.mdc.reporting.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.os.Looper;
import android.view.KeyEvent;

import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.config.Configuration;

import com.handheldgroup.serialport.SerialPort;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.welvobex.base.codes.ScannerSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** ScannerService runs the configured Nautiz X6 driver and hands its tags to the activity in front. */
@RunWith(RobolectricTestRunner.class)
public class ScannerServiceTest {
    public static class ScanActivity extends ScannerAwareActivity {
        final List<Barcode> read = new CopyOnWriteArrayList<>();

        @Override
        public void onBarcodeRead(Barcode barcode) {
            read.add(barcode);
        }
    }

    private static final int TRIGGER = KeyEvent.KEYCODE_F1;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ScannerService> service;
    private ScannerService.Binder binder;

    @Before
    public void startService() throws InterruptedException {
        ContentValues business = new ContentValues();
        business.put(Configuration.Business.SERVER_ID, "b1");
        business.put(Configuration.Business.DYNAMIC_FEATURES, "5," + ScannerSupport.NAUTIZ_X6_RFID.ordinal());
        app.getContentResolver().insert(Configuration.Business.CONTENT_URI, business);
        Preferences.getEditor(app).setScanner1Type(ScannerSupport.NAUTIZ_X6_RFID.ordinal())
                .setScanner1Timeout(0).setScanner1Keys(List.of(TRIGGER)).apply();
        service = Robolectric.buildService(ScannerService.class).create().startCommand(0, 1);
        binder = (ScannerService.Binder) service.get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScannerService.class), binder);
        // the driver is built on the service's own thread: its trigger key works once it is there
        for (int i = 0; i < 500 && !(key(KeyEvent.ACTION_DOWN) && key(KeyEvent.ACTION_UP)); i++) {
            Thread.sleep(10);
        }
    }

    @After
    public void stopService() {
        service.destroy();
    }

    private boolean key(int action) {
        return binder.keyEvent(new KeyEvent(action, TRIGGER));
    }

    private static byte[] tag(String number) {
        byte[] frame = new byte[22];
        System.arraycopy(new byte[]{2, -1, -16, 0x23, 16}, 0, frame, 0, 5);
        System.arraycopy(number.getBytes(), 0, frame, 5, 15);
        frame[21] = 3;
        return frame;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void deliversSingleAndMultiScansOfTheTriggerKey() throws InterruptedException {
        ScanActivity a = Robolectric.buildActivity(ScanActivity.class).setup().get();
        SerialPort port = SerialPort.opened(SerialPort.getSerialPath()); // opened when the activity registered
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        port.receive(tag("999000000000000")); // trigger not pressed: dropped
        settle();
        assertTrue(a.onKeyDown(TRIGGER, new KeyEvent(KeyEvent.ACTION_DOWN, TRIGGER)));
        port.receive(tag("999000000000001"));
        port.receive(tag("999000000000002")); // single scan ended with the first tag
        settle();
        assertEquals(1, a.read.size());
        assertEquals("999000000000001", a.read.get(0).data);
        assertEquals(Symbology.RFID_FDX, a.read.get(0).symbology);
        a.onKeyUp(TRIGGER, new KeyEvent(KeyEvent.ACTION_UP, TRIGGER));

        a.setMultiScan(true);
        a.onKeyDown(TRIGGER, new KeyEvent(KeyEvent.ACTION_DOWN, TRIGGER));
        port.receive(tag("999000000000003"));
        port.receive(tag("999000000000004"));
        settle();
        a.onKeyUp(TRIGGER, new KeyEvent(KeyEvent.ACTION_UP, TRIGGER));
        port.receive(tag("999000000000005")); // released: off
        settle();
        assertEquals(3, a.read.size());
        assertEquals("999000000000004", a.read.get(2).data);
    }

    @Test
    public void keepsAScanWithoutListenerForTheNextOne() throws InterruptedException {
        ActivityController<ScanActivity> c = Robolectric.buildActivity(ScanActivity.class).setup();
        SerialPort port = SerialPort.opened(SerialPort.getSerialPath());
        c.pause().stop();
        key(KeyEvent.ACTION_DOWN);
        port.receive(tag("999000000000006"));
        settle();
        c.start();
        assertEquals(1, c.get().read.size());
        assertEquals("999000000000006", c.get().read.get(0).data);
    }
}
