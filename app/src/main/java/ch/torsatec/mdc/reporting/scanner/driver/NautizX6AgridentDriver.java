/*
 * Drives an RFID reader over a serial port. It wraps one- or two-byte commands as [02 FF F0]
 * command [CRC] [03], and turns each chunk read back into RFID_FDX barcodes for a registered
 * callback. The constructor opens nothing. reconnect powers the device, opens the port and starts
 * a background read loop, after which startScan and stopScan send the on and off commands. onRead
 * branches on the byte after the header, drops a tag reported within the last second, and posts
 * new tags to the main looper.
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

import com.handheldgroup.serialport.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class NautizX6AgridentDriver implements IScannerDriver {

    private static final String TAG = "NautizX6AgridentDriver";

    static final int BAUD_RATE = 9600;
    /**
     * Window in milliseconds within which addToCache rejects a tag that was last reported.
     */
    static final long CACHE_TIME = 1000L; // 1s cache
    private Future readFuture;
    /**
     * Async handler on the main looper, so listeners run on the main thread rather than the read
     * thread, and their messages are not held back by sync barriers.
     */
    private final Handler resultHandler = HandlerCompat.createAsync(Looper.getMainLooper());
    /**
     * mSerialPort and mOutputStream are both null until reconnect opens the port, and null again
     * after destroy. write needs mOutputStream, so startScan and stopScan check mSerialPort first.
     */
    private SerialPort mSerialPort;
    private OutputStream mOutputStream;
    private IDriverCallback listener;
    private final Context context;
    /**
     * Maps each tag text to the time in milliseconds it was last reported. Only onRead touches it,
     * and the read thread calls onRead.
     */
    Map<String, Long> cachedBarcodes = new HashMap<>();

    private final byte[] connectCmd = {0x01};
    private final byte[] resetCmd = {0x18};
    private final byte[] onCmd = {(byte) 0x96, 0x01};
    private final byte[] offCmd = {(byte) 0x96, 0x00};

    /**
     * params is ignored and no port is opened here, so reconnect must run before startScan can
     * send anything.
     */
    public NautizX6AgridentDriver(Context context, Map<String, Object> params) throws ScannerNotAvailableException {
        this.context = context;
    }

    @Override
    public void startScan(ScanMode scanMode) throws ScanException {
        // With no open port the call only logs and returns normally, so a scan started before
        // reconnect sends nothing.
        if (mSerialPort != null) {
            try {
                write(onCmd);
            } catch (IOException e) {
                throw new ScanException(e);
            }
        }
        AcoLog.d(TAG, "started");
    }

    @Override
    public void stopScan() {
        // Write failures are logged rather than thrown, since stopScan declares no exception.
        if (mSerialPort != null) try {
            write(offCmd);
            AcoLog.d(TAG, "stoped");
        } catch (IOException e) {
            AcoLog.w(TAG, "stop fails", e);
        }
    }

    @Override
    public void registerCallback(IDriverCallback driverCallback) {
        listener = driverCallback;
    }

    @Override
    public void destroy() {
        if (mSerialPort != null) {
            // cancel(true) interrupts the read thread. reconnect sets readFuture together with
            // mSerialPort.
            if (!readFuture.cancel(true)) AcoLog.w(TAG, "could not cancel read-task");
            readFuture = null;
            try {
                // Device power is turned off before the port is closed.
                SerialPort.setDevicePower(context, false);
                mSerialPort.close();
                mSerialPort = null;
                mOutputStream = null;
                AcoLog.d(TAG, "Reader closed");
            } catch (IOException e) {
                AcoLog.e(TAG, "closing Reader", e);
            }
        } else AcoLog.d(TAG, "Reader was closed");
    }

    @Override
    public void reconnect() throws ScannerNotAvailableException {
        try {
            // A fresh open runs power, port, reader thread, then commands. The read loop starts
            // before the first write so replies to connect and reset reach onRead.
            if (mSerialPort == null) {
                File path = new File(SerialPort.getSerialPath());
                SerialPort.setDevicePower(context, true);
                mSerialPort = new SerialPort(path, BAUD_RATE, 0);
                mOutputStream = mSerialPort.getOutputStream();
                startReading(mSerialPort.getInputStream());
                // These pauses give the powered device time before and after connect and reset. An
                // interrupt only ends the pause early.
                try { TimeUnit.MILLISECONDS.sleep(100); } catch (InterruptedException e) {}
                write(connectCmd);
                write(resetCmd);
                AcoLog.d(TAG, "Reader opened");
                try { TimeUnit.MILLISECONDS.sleep(100); } catch (InterruptedException e) {}
                // Sends the off command, so a newly opened reader stays idle until startScan.
                stopScan();
            } else {
                // With the port already open, only the connect command is sent again.
                write(connectCmd);
                AcoLog.d(TAG, "allready opened");
            }
        } catch (IOException e) {
            throw new ScannerNotAvailableException(e);
        }
    }

    public static List<ScannerSetting> settings() {
        return Collections.emptyList();
    }

    private void startReading(InputStream inputStream) {
        final byte [] buffer = new byte[1024];
        // A new cached pool runs a loop that blocks on read and hands each chunk, trimmed to the
        // count read, to onRead. The loop ends only when read throws. The same buffer is reused,
        // so copyOf gives onRead its own array.
        readFuture = Executors.newCachedThreadPool().submit(() -> {
            try {
                while (true) {
                    onRead(Arrays.copyOf(buffer, inputStream.read(buffer)));
                }
            } catch (IOException exception) {
                AcoLog.w(TAG, "got exception while reading", exception);
            }
        });
    }

    /**
     * some summary commands
     * <p>
     * [02 FF F0] [01]* [CRC] [03]
     * <p>
     * *01 connect b/w PC and reader
     * <p>
     * [02 FF F0] [18]* [CRC] [03]
     * <p>
     * *reset Module if a error in state
     * <p>
     * [02 FF F0] [96 01]* [CRC] [03]
     * <p>
     * *start RFID reading
     * <p>
     * [02 FF F0] [96 00]* [CRC] [03]
     * <p>
     * *stop RFID reading
     */
    public void onRead(byte[] resp) {
        // Anything up to four bytes is logged and dropped, so every case below can read resp[3]
        // and extractBc can read resp[4].
        if (resp.length <= 4) {
            AcoLog.d(TAG, "got empty response " + toString(resp));
            return;
        }
        // resp[3] is the first byte after the three-byte header, the same header that write sends.
        switch (resp[3]) {
            case 0x06:
                AcoLog.d(TAG,"receive ACK: " + toString(resp));
                break;
            case 0x15:
                AcoLog.w(TAG,"receive NAK: " + toString(resp));
                break;
            case 0x23:
                String bc = extractBc(resp);
                if(bc == null) {
                    AcoLog.w(TAG, "incomplete tag " + toString(resp));
                } else if(addToCache(bc)) {
                    AcoLog.d(TAG,"BC " + bc);
                    if (listener != null) {
                        resultHandler.post( () -> listener.onBarcodeRead(new Barcode[]{new Barcode(bc, Symbology.RFID_FDX)}) );
                    }
                } else AcoLog.d(TAG, "cached bc ignored");
                break;
            default:
                AcoLog.w(TAG,"receive ???: " + toString(resp));
                break;
        }
    }

    /**
     * Returns true and stores the current time when bc is new or was last reported at least
     * CACHE_TIME ago. Otherwise it returns false without updating the time. Ignored reads do not
     * refresh the stamp, so a tag held at the reader repeats about once a second: it is reported
     * at t=0, ignored at t=500, and reported at t=1001 because 0 is not greater than 1001-1000=1.
     */
    private boolean addToCache(String bc) {
        if(cachedBarcodes.containsKey(bc)) {
            if(cachedBarcodes.get(bc) > System.currentTimeMillis() - CACHE_TIME) return false;
        } // new barcode
        cachedBarcodes.put(bc, System.currentTimeMillis());
        return true;
    }

    /**
     * resp[4] counts one byte more than the text, which starts at index 5, and each byte becomes
     * one char. A length byte of 5 yields the 4 chars at indexes 5 to 8. A response under 6 bytes
     * gives "", and one shorter than its length byte gives null.
     */
    private String extractBc(byte[] resp) {
        if(resp.length < 6) return "";
        int length = resp[4];
        // A frame cut off by the read holds fewer bytes than its length byte counts.
        if(length - 1 > resp.length - 5) return null;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < length - 1; i++) {
            sb.append((char) resp[i + 5]);
        }
        return sb.toString();
    }

    private String toString(byte[] resp) {
        StringBuilder sb = new StringBuilder();
        for(byte b : resp) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString();
    }

    /**
     * [02] [FF F0] [CMD] [CRC] [03]
     */
    private void write(byte[] cmd) throws IOException {
        // Five framing bytes surround the command. The two-byte onCmd gives a 7-byte packet:
        // header at 0 to 2, command at 3 and 4, CRC at 5 and the end byte at 6.
        byte[] packet = new byte[cmd.length + 5];
        packet[0] = 0x02;
        packet[1] = (byte) 0xFF;
        packet[2] = (byte) 0xF0;
        for(int i=0; i<cmd.length; i++) {
            packet[i+3] = cmd[i];
        }
        // The CRC covers header and command, meaning every byte before its own slot.
        packet[packet.length-2] = crc8(packet, packet.length-2);
        packet[packet.length-1] = 0x03;
        AcoLog.d(TAG, "send: " + toString(packet));
        mOutputStream.write(packet);
    }

    /**
     * Bitwise CRC-8 over arr[0..length). It starts from 0 and takes each byte's bits lowest first.
     */
    private byte crc8(byte[] arr, int length) {
        byte crc = 0;
        for(int i=0; i<length; i++) {
            byte b = arr[i];
            for(short j=0; j<8; j++) {
                // Only bit 0 of b is read each round, so the sign bits that b >> 1 shifts in never
                // reach it within eight rounds. The | 0x80 and & 0x7F fix crc's top bit however >>
                // sign-extends.
                byte tmp = (byte) ((crc & 1) ^ (b & 1));
                crc = tmp != 0  ? (byte) (((crc ^ 0x70) >> 1) | 0x80) : (byte) ((crc >> 1) & 0x7F);
                b = (byte) (b >> 1);
            }
        }
        return crc;
    }
}
