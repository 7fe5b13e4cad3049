/*
 * Talks to a Honeywell scanner over a fixed serial device at 115200 baud, writing command byte
 * sequences to start and stop scanning and reading its output on a background thread. The
 * constructor opens the port and starts the read loop at once, so a missing device makes
 * construction fail with ScannerNotAvailableException. Each chunk read from the port becomes one
 * Barcode of UNKNOWN symbology, posted to the listener on the main looper. reconnect leaves a port
 * whose read loop is still running alone and otherwise tears everything down and reopens it;
 * destroy closes the port and cancels the loop.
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

import com.naz.serial.port.SerialPort;
import com.payne.reader.util.ArrayUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * honeywell scanner driver
 */
public class HoneywellDriver implements IScannerDriver {
	private static final String TAG = HoneywellDriver.class.getSimpleName();
	static final int BAUD_RATE = 115200;
	static final String DEVICE_NAME = "/dev/ttyMT1";
	private SerialPort serialPort;
	private IDriverCallback listener;
	private byte[] startCmd = { 0x16, (byte) 0x54, 0x0D };
	private byte[] stopCmd = { 0x16, (byte) 0x55, 0x0D };
	private byte[] bytePre = {0x16, 0x4D, 0x0D};
	private final Context context;
	private Future readFuture;
	private final Handler resultHandler = HandlerCompat.createAsync(Looper.getMainLooper());

	public HoneywellDriver(Context context, final Map<String, Object> params) throws ScannerNotAvailableException {
		this.context = context;
		connectScanner();
	}

	private void connectScanner() throws ScannerNotAvailableException {
		try {
			serialPort = new SerialPort(new File(DEVICE_NAME), BAUD_RATE);
			// One buffer is shared by all reads; each chunk is copied out before the next read
			// overwrites it.
			final byte[] buffer = new byte[1024];
			// The loop ends only when a read throws IOException, and the finished future is what
			// reconnect checks to decide whether to reopen.
			readFuture = Executors.newCachedThreadPool().submit(() -> {
				int size;
				while (true) {
					try {
						size = serialPort.getInputStream().read(buffer);
						// No framing is applied: whatever bytes a single read returns are handed
						// on as one message.
						onRead(Arrays.copyOf(buffer, size));
					} catch (IOException e) {
						AcoLog.w(TAG, "got exception while reading", e);
						return;
					}
				}
			});
		} catch (IOException e) {
			throw new ScannerNotAvailableException(e);
		}
		AcoLog.d(TAG, DEVICE_NAME + " opened");
	}

	@Override
	public void startScan(final ScanMode mode) throws ScanException {
		try {
			if (serialPort != null) {
				// The prefix sequence goes before each command; with no open port both writes are
				// skipped, yet "started" is still logged.
				serialPort.getOutputStream().write(bytePre);
				serialPort.getOutputStream().write(startCmd);
			}
		} catch (IOException e) {
			throw new ScanException(e);
		}
		AcoLog.d(TAG, "started");
	}

	@Override
	public void stopScan() {
		if (serialPort != null) {
			try {
				serialPort.getOutputStream().write(bytePre);
				serialPort.getOutputStream().write(stopCmd);
				AcoLog.d(TAG, "stoped");
			} catch (IOException e) {
				AcoLog.w(TAG, "stop fails", e);
			}
		}
	}

	@Override
	public void registerCallback(final IDriverCallback listener) {
		this.listener = listener;
	}

	@Override
	public void destroy() {
		if (serialPort != null) {
			serialPort.close();
			serialPort = null;
			AcoLog.d(TAG, "connection closed");
		} else {
			AcoLog.d(TAG, "connection was closed");
		}
		if (readFuture != null) {
			// cancel(true) interrupts the reader thread if it is still running.
			readFuture.cancel(true);
			readFuture = null;
		}
	}

	@Override
	public void reconnect() throws ScannerNotAvailableException {
		// A port whose read loop is still running counts as connected and is left as it is.
		if (serialPort != null && readFuture != null) {
			if (!readFuture.isDone()) {
				return;
			}
		}
		AcoLog.w(TAG, "connection closed, trying reconnect");
		if (readFuture != null) {
			if (!readFuture.isDone()) {
				readFuture.cancel(true);
			}
			readFuture = null;
		}
		if (serialPort != null) {
			serialPort.close();
			serialPort = null;
		}
		connectScanner();
	}

	public void onRead(byte[] buf) {
		// The raw bytes are logged as hex before they are converted to text.
		AcoLog.d(TAG, "raw message '" + ArrayUtils.bytesToHexString(buf, 0, buf.length) + "'");
		// Bytes are decoded with the platform default charset and passed on without trimming.
		final String msg = new String(buf);
		if (listener != null) {
			resultHandler.post(() -> listener.onBarcodeRead(new Barcode[] { new Barcode(msg, Symbology.UNKNOWN) }));
		}
	}

	@Override
	public boolean onOffBySystem() {
		return true;
	}

	public static List<ScannerSetting> settings() {
		return Collections.emptyList();
	}
	
	private static final byte[] openQR = {
			0x08, (byte) 0xc6, 0x04, 0x00, (byte) 0xff, (byte) 0xf0, 0x25, 0x01, (byte) 0xfd, 0x19 };
	private static final byte[] formatCmd = {
			(byte) 0xb3, (byte) 0xf4, 0x20, 0x01, (byte) 0xb4, (byte) 0xf4, 0x20, 0x01, (byte) 0xf1, 0x0d };
}
