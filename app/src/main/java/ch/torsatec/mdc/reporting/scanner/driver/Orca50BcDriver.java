/*
 * Drives a serial barcode scanner on /dev/ttyS1 at 9600 baud. It switches the scan module's power
 * through ModuleManager, configures it with NLS text commands, and assembles bytes read back into
 * barcodes for a registered callback. The constructor opens the port and starts a background read
 * loop, then powers the module on, writes the settings and powers it off again. startScan powers
 * on and sends the start sequence, and stopScan powers off. onRead gathers bytes across reads in a
 * shared buffer, and on a 0x03 byte maps the first byte to a symbology and posts the rest to the
 * main looper.
 */
package ch.torsatec.mdc.reporting.scanner.driver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.IDriverCallback;
import ch.torsatec.mdc.common.scannerApi.IScannerDriver;
import ch.torsatec.mdc.common.scannerApi.ScanException;
import ch.torsatec.mdc.common.scannerApi.ScanMode;
import ch.torsatec.mdc.common.scannerApi.ScannerNotAvailableException;
import ch.torsatec.mdc.common.scannerApi.ScannerSetting;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.common.util.AcoLog;

import com.naz.serial.port.ModuleManager;
import com.naz.serial.port.SerialPort;
import com.payne.reader.util.ArrayUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class Orca50BcDriver implements IScannerDriver {

    private static final String TAG = "Orca50BcDriver";
    static final String DEVICE_NAME = "/dev/ttyS1";
    static final int BAUD_RATE = 9600;
    private SerialPort serialPort;
    private IDriverCallback listener;
    private final Context context;
    private Future readFuture;
    private final Handler resultHandler = HandlerCompat.createAsync(Looper.getMainLooper());
    /**
     * Holds a partly received barcode across onRead calls, since one barcode can arrive split over
     * several reads. Position 0 means nothing is pending.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(5000);
    private static final String SET_CMD_PREFIX = "NLS";
    private static final String SET_VALUE_SYMBOL = "=";
    private static final String CMD_TRAIL = ";";
    /**
     * setScannerAttr sends OPEN_CMD_SET_CODE before and CLOSE_CMD_SET_CODE after each set command.
     */
    private static final String OPEN_CMD_SET_CODE = SET_CMD_PREFIX + "0006010" + CMD_TRAIL;
    private static final String CLOSE_CMD_SET_CODE = SET_CMD_PREFIX + "0006000" + CMD_TRAIL;

    /**
     * params is ignored. Failing to open the port propagates as ScannerNotAvailableException. A
     * failure while writing settings is only logged, and the module is still powered off
     * afterwards.
     */
    public Orca50BcDriver(Context context , Map<String, Object> params) throws ScannerNotAvailableException {
        this.context = context;
        connectScanner();
        // Gives the new port and reader thread time before power-on. The powerOn call below also
        // sends the start sequence before the settings go out.
        try { TimeUnit.MILLISECONDS.sleep(500); } catch (InterruptedException e) {}
        if(serialPort != null) {
            powerOn();
            try {
                setScannerAttr("0001020".getBytes(), null);     // save to permanent memory
                setScannerAttr("0311010".getBytes(), null);     // mode = 010 - trigger mode
                setScannerAttr("0307010".getBytes(), null);     // scan time = 010 seconds / max time for scaning
                setScannerAttr("0308000".getBytes(), null);
                setScannerAttr("0302020".getBytes(), null);
                AcoLog.d(TAG, "scanner initialized");
            } catch (IOException e) {
                AcoLog.w(TAG, "could not initialize scanner", e);
            }
            try { TimeUnit.MILLISECONDS.sleep(500); } catch (InterruptedException e) {}
            powerOff();
        }
    }

    private void connectScanner() throws ScannerNotAvailableException {
        try {
            serialPort = new SerialPort(new File(DEVICE_NAME), BAUD_RATE, 0);
            final byte [] buffer = new byte[1024];
            // A new cached pool runs a loop that blocks on the port's input stream and hands each
            // chunk, trimmed to the count read, to onRead. The loop ends only when read throws,
            // which reconnect detects through isDone. The buffer is reused, so copyOf gives onRead
            // its own array.
            readFuture = Executors.newCachedThreadPool().submit(() -> {
                try {
                    while (true) {
                        onRead(Arrays.copyOf(buffer, serialPort.getInputStream().read(buffer)));
                    }
                } catch (IOException exception) {
                    AcoLog.w(TAG, "got exception while reading", exception);
                }
            });
        } catch (IOException e) {
            throw new ScannerNotAvailableException(e);
        }
        AcoLog.d(TAG, DEVICE_NAME + " opened");
    }

    @Override
    public void reconnect() throws ScannerNotAvailableException {
        // Reopens only when there is no port, no reader, or the read loop has ended; otherwise the
        // call does nothing. The reopened port is not configured again, because the constructor's
        // settings are not resent.
        if(serialPort == null || readFuture == null || readFuture.isDone()) {
            AcoLog.w(TAG, "connection closed, trying reconnect");
            if(readFuture != null) {
                // A running loop is stopped before the port it reads is closed.
                if(!readFuture.isDone()) readFuture.cancel(true);
                readFuture = null;
            }
            if(serialPort != null) {
                serialPort.close();
                serialPort = null;
            }
            connectScanner();
        }
    }

    @Override
    public void startScan(ScanMode scanMode) throws ScanException {
        powerOn();
        AcoLog.d(TAG, "started");
    }

    @Override
    public void stopScan() {
        powerOff();
    }

    private void setScannerAttr(byte [] code, byte [] value) throws IOException {
        // cmd = [open scanner] cmd [close scanner]
        byte [] cmd = buildSetCommand(code, value);
        byte [] openCmd = OPEN_CMD_SET_CODE.getBytes();
        byte [] closeCmd = CLOSE_CMD_SET_CODE.getBytes();
        // With code "0302020" and no value, the bytes written spell
        // NLS0006010;NLS0302020;NLS0006000; in order.
        byte [] wholeCmd = new byte [openCmd.length + cmd.length + closeCmd.length];

        int size = 0;
        System.arraycopy(openCmd, 0, wholeCmd, size, openCmd.length);

        size += openCmd.length;
        System.arraycopy(cmd, 0, wholeCmd, size, cmd.length);

        size += cmd.length;
        System.arraycopy(closeCmd, 0, wholeCmd, size, closeCmd.length);

        OutputStream outputStream = serialPort.getOutputStream();
        outputStream.write(wholeCmd);
        // Waits 300 ms after each write so consecutive settings reach the scanner apart. An
        // interrupt only ends the wait early.
        try { TimeUnit.MILLISECONDS.sleep(300); } catch (InterruptedException ie) {}
    }

    /**
     * Builds NLS + code + ; or, when value is given, NLS + code + = + value + ;. A null code
     * throws NullPointerException, and a null value selects the first form.
     */
    private byte[] buildSetCommand(byte[] code, byte[] value) {
        if (code == null) {
            throw new NullPointerException("Command code can not allow null!");
        }

        if (value == null) {        // No value command
            byte[] strBeginBuffer = SET_CMD_PREFIX.getBytes();
            byte[] strEndBuffer = CMD_TRAIL.getBytes();
            byte[] buffer = new byte[strBeginBuffer.length + code.length + strEndBuffer.length];
            int size = 0;
            System.arraycopy(strBeginBuffer, 0, buffer, size, strBeginBuffer.length);
            size = strBeginBuffer.length;
            System.arraycopy(code, 0, buffer, size, code.length);
            size += code.length;
            System.arraycopy(strEndBuffer, 0, buffer, size, strEndBuffer.length);

            return buffer;
        } else {    // Have vale command
            byte[] strBeginBuffer = SET_CMD_PREFIX.getBytes();
            byte[] strMiddleBuffer = SET_VALUE_SYMBOL.getBytes();
            byte[] strEndBuffer = CMD_TRAIL.getBytes();
            byte[] buffer = new byte[strBeginBuffer.length + code.length + strMiddleBuffer.length + value.length + strEndBuffer.length];
            int size = 0;
            System.arraycopy(strBeginBuffer, 0, buffer, size, strBeginBuffer.length);
            size = strBeginBuffer.length;
            System.arraycopy(code, 0, buffer, size, code.length);
            size += code.length;
            System.arraycopy(strMiddleBuffer, 0, buffer, size, strMiddleBuffer.length);
            size += strMiddleBuffer.length;
            System.arraycopy(value, 0, buffer, size, value.length);
            size += value.length;
            System.arraycopy(strEndBuffer, 0, buffer, size, strEndBuffer.length);

            return buffer;
        }
    }

    @Override
    public void registerCallback(IDriverCallback driverCallback) {
        listener = driverCallback;
    }

    @Override
    public void destroy() {
        powerOff();
        // release runs here even though powerOff calls it after a successful power-off, so it also
        // happens when power-off fails.
        ModuleManager.newInstance().release();
        if(serialPort != null) {
            serialPort.close();
            serialPort = null;
            AcoLog.d(TAG, "connection closed");
        }
        else AcoLog.d(TAG, "connection was closed");
        if(readFuture != null) {
            // cancel(true) interrupts the read loop after its port has been closed.
            readFuture.cancel(true);
            readFuture = null;
        }
    }

    private void powerOn() {
        try {
            // The UHF module is switched off first if it is on. A failure there is only logged, so
            // scan power is still attempted.
            if (ModuleManager.newInstance().getUHFStatus()) {
                ModuleManager.newInstance().setUHFStatus(false);
            }
        } catch (Exception e) {
            AcoLog.w(TAG, "uhf off failed", e);
        }
        // The start bytes go out only when scan power was granted and the port is open, after a
        // 300 ms wait for the module.
        if(!ModuleManager.newInstance().setScanStatus(true))
            AcoLog.w(TAG, "power on failed");
        else if(serialPort != null) {
            try { TimeUnit.MILLISECONDS.sleep(300); } catch (InterruptedException e) {}
                try {
                serialPort.getOutputStream().write(new byte[] {0x1B, 0x31});   // start scaning
                AcoLog.d(TAG, "power is ON");
            } catch (IOException e) {
                AcoLog.w(TAG, "serial port failed", e);
            }
        } else AcoLog.w(TAG, "serial port is NULL");
    }

    private void powerOff() {
        // release is called only after scan power is switched off successfully.
        if(!ModuleManager.newInstance().setScanStatus(false))
            AcoLog.w(TAG, "power off failed");
        else {
            ModuleManager.newInstance().release();
            AcoLog.d(TAG, "power is OFF");
        }
    }

    public void onRead(byte[] resp) {
        AcoLog.d(TAG, "raw message '" + ArrayUtils.bytesToHexString(resp, 0, resp.length) + "'");

        // Bytes are handled one by one. 0x00 and 0x06 are skipped anywhere, 0x0D is kept except as
        // the first buffered byte, 0x02 discards a partial barcode, 0x03 completes one, and any
        // other byte is appended. For example 02 'd' '1' '2' 03 buffers d12 and yields "12" as
        // EAN13.
        for (int i = 0; i < resp.length; i++) {
            switch (resp[i]) {
                case 0x00:
                case 0x06:
                    break;
                case 0x0D:
                    if (buffer.position() != 0) {
                        buffer.put(resp[i]);
                    }
                    break;
                case 0x02:
                    if (buffer.position() != 0) {
                        AcoLog.w(TAG, "start with non empty buffer");
                        buffer.clear();
                    }
                    break;
                case 0x03:
                    // finish
                    int size = buffer.position();
                    if (size == 0) {
                        break;
                    }
                    byte[] data = new byte[size];
                    // rewind resets the position to 0 so get copies the size bytes from the start.
                    // clear then empties the buffer for the next barcode.
                    buffer.rewind();
                    buffer.get(data);
                    buffer.clear();
                    // data[0] is the code that CODE_MAP reads and is left out of the text. A
                    // one-byte buffer gives empty text.
                    String str = new String(data, 1, size - 1);         // cut out codeId
                    // data[0] is boxed to Byte so it matches the map's byte keys. Codes not in the
                    // map give UNKNOWN.
                    Symbology symbology = CODE_MAP.containsKey(data[0]) ? CODE_MAP.get(data[0]) : Symbology.UNKNOWN;
                    AcoLog.d(TAG, "got '" + str + "' " + symbology.name());
                    if (listener != null) {
                        // Posted to the main looper so the callback runs off the read thread.
                        resultHandler.post( () -> listener.onBarcodeRead(new Barcode[]{new Barcode(str, symbology)}) );
                    }
                    break;
                default:
                    buffer.put(resp[i]);
                    break;
            }
        }
        AcoLog.d(TAG, "message size: " + resp.length + " buffer pos: " + buffer.position());
    }

    /**
     * Immutable map from the leading code byte to a symbology. Both 's' and 'Q' give QR.
     */
    private static final Map<Byte, Symbology> CODE_MAP = Map.of(
            (byte)'b', Symbology.CODE39,
            (byte)'d', Symbology.EAN13,
            (byte)'j', Symbology.EAN128,
            (byte)'u', Symbology.DATA_MATRIX,
            (byte)'s', Symbology.QR,
            (byte)'Q', Symbology.QR
    );

    // configuration part of driver for scanner settings
    public static List<ScannerSetting> settings() {
        return Collections.emptyList();
    }
}
