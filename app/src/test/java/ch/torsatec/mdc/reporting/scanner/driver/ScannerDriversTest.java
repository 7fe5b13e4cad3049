package ch.torsatec.mdc.reporting.scanner.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.IScannerDriver;
import ch.torsatec.mdc.common.scannerApi.ScanMode;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.common.scannerApi.TransmitterPowerLevel;

import com.payne.reader.process.ReaderImpl;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each driver decodes its device's input into barcodes for its callback. */
@RunWith(RobolectricTestRunner.class)
public class ScannerDriversTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Barcode> read = new CopyOnWriteArrayList<>();
    private IScannerDriver driver;

    private <D extends IScannerDriver> D use(D d) {
        driver = d;
        d.registerCallback(barcodes -> read.addAll(Arrays.asList(barcodes)));
        return d;
    }

    @After
    public void destroy() {
        if (driver != null) {
            driver.destroy();
        }
    }

    /** Waits until the driver's read thread has posted count barcodes to the main looper. */
    private Barcode awaitRead(int count) throws InterruptedException {
        for (int i = 0; i < 500 && read.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, read.size());
        return read.get(count - 1);
    }

    private static void assertBarcode(String data, Symbology symbology, Barcode bc) {
        assertEquals(data, bc.data);
        assertEquals(symbology, bc.symbology);
    }

    /** Instrumented, so that the driver's loading of the engine's native libraries is a no-op here. */
    @Test
    @Config(instrumentedPackages = "ch.torsatec.mdc.reporting.scanner.driver")
    public void algizRt7DecodesThroughTheReaderCallback() throws Exception {
        AlgizRt7Driver d = use(new AlgizRt7Driver(context, Map.of()));
        d.reconnect();
        d.startScan(ScanMode.DEFAULT);
        d.onDecodeComplete(11, 4, "4006381333931".getBytes(), null); // EAN-13, length cuts
        d.onDecodeComplete(1, 3, "ABC".getBytes(), null);             // Code 39 is the first type
        d.onDecodeComplete(99, 3, "XYZ".getBytes(), null);            // unknown type is dropped
        awaitRead(2);
        assertBarcode("4006", Symbology.EAN13, read.get(0));
        assertBarcode("ABC", Symbology.CODE39, read.get(1));
    }

    @Test
    public void honeywellReportsEachSerialMessage() throws Exception {
        use(new HoneywellDriver(context, Map.of())).startScan(ScanMode.DEFAULT);
        com.naz.serial.port.SerialPort port = com.naz.serial.port.SerialPort.opened(HoneywellDriver.DEVICE_NAME);
        assertArrayEquals(new byte[]{0x16, 0x4D, 0x0D, 0x16, 0x54, 0x0D}, port.sent());
        port.receive("CH-123".getBytes());
        assertBarcode("CH-123", Symbology.UNKNOWN, awaitRead(1));
    }

    @Test
    public void nautizX2TakesBroadcastScansWithSymbologyPrefixOnce() throws Exception {
        use(new NautizX2BcDriver(context, Map.of())).startScan(ScanMode.DEFAULT);
        for (String value : new String[]{"d4006381333931", "d4006381333931", "sHELLO"}) {
            context.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", value));
        }
        shadowOf(Looper.getMainLooper()).idle();
        awaitRead(2);
        assertBarcode("4006381333931", Symbology.EAN13, read.get(0));
        assertBarcode("HELLO", Symbology.QR, read.get(1));
    }

    @Test
    public void nautizX6FramesCommandsWithCrcAndReadsFdxTags() throws Exception {
        NautizX6AgridentDriver d = use(new NautizX6AgridentDriver(context, Map.of()));
        d.reconnect();
        com.handheldgroup.serialport.SerialPort port =
                com.handheldgroup.serialport.SerialPort.opened(com.handheldgroup.serialport.SerialPort.getSerialPath());
        d.startScan(ScanMode.DEFAULT);
        byte[] sent = port.sent();
        // connect, reset, off (end of reconnect), on: [02 FF F0] payload CRC [03]
        assertArrayEquals(new byte[]{2, -1, -16, 0x01, (byte) 0xF8, 3, 2, -1, -16, 0x18, 0x38, 3,
                2, -1, -16, (byte) 0x96, 0x00, 0x6C, 3, 2, -1, -16, (byte) 0x96, 0x01, 0x08, 3}, sent);
        byte[] tag = new byte[22];
        System.arraycopy(new byte[]{2, -1, -16, 0x23, 16}, 0, tag, 0, 5);
        System.arraycopy("999000000012345".getBytes(), 0, tag, 5, 15);
        tag[20] = 0x26;
        tag[21] = 3;
        port.receive(new byte[]{2, -1, -16, 0x06, 0x01, 3}); // ACK
        port.receive(tag);
        port.receive(tag); // the same tag again within a second is dropped
        port.receive(new byte[]{2, -1, -16, 0x15, 0x01, 3}); // NAK
        assertBarcode("999000000012345", Symbology.RFID_FDX, awaitRead(1));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, read.size());
    }

    @Test
    public void orca50BarcodeJoinsMessagesAcrossReads() throws Exception {
        use(new Orca50BcDriver(context, Map.of())).startScan(ScanMode.DEFAULT);
        com.naz.serial.port.SerialPort port = com.naz.serial.port.SerialPort.opened(Orca50BcDriver.DEVICE_NAME);
        String sent = new String(port.sent());
        assertTrue(sent.contains("NLS0006010;NLS0311010;NLS0006000;")); // trigger mode
        assertTrue(sent.endsWith("\u001B1")); // start scanning
        port.receive(new byte[]{0x02, 'd', '4', '0', '0', '6'});
        port.receive("381333931\u0003\u0002Qhttps://x\u0003".getBytes());
        awaitRead(2);
        assertBarcode("4006381333931", Symbology.EAN13, read.get(0));
        assertBarcode("https://x", Symbology.QR, read.get(1));
    }

    @Test
    public void orca50UhfReadsTheTagsThatItsPowerLevelReaches() throws Exception {
        ReaderImpl.placeTag("E2 00 00 01", 10);
        ReaderImpl.placeTag("E2 00 00 02", 25);
        try {
            Orca50UhfDriver d = use(new Orca50UhfDriver(context, Map.of("orcaUhfPower", 33)));
            d.startScan(ScanMode.MULTIPLE);
            awaitRead(2);
            d.stopScan();
            d.setPowerLevel(TransmitterPowerLevel.L40); // 13 of 33 dBm
            d.startScan(ScanMode.MULTIPLE);
            assertBarcode("E2000001", Symbology.RFID_UHF, awaitRead(3));
            d.stopScan();
        } finally {
            ReaderImpl.placeTag("E2 00 00 01", null);
            ReaderImpl.placeTag("E2 00 00 02", null);
        }
    }
}
