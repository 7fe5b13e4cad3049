/*
 * Drives the Zebra BarCodeReader on an Algiz RT7 and turns its decode callbacks into Barcode
 * objects for the registered IDriverCallback. The reader is opened only in reconnect, so startScan
 * throws until reconnect has succeeded, and destroy and reconnect release it again. Decoded data
 * arrives in onDecodeComplete, where the reader's numeric type code is mapped to a Symbology and
 * the result is posted to the main looper. Error code 100 makes onError reopen the reader and
 * restart decoding.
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

import com.zebra.adc.decoder.BarCodeReader;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Algiz RT 7 Barcodereader driver
 */
public class AlgizRt7Driver implements IScannerDriver, BarCodeReader.DecodeCallback, BarCodeReader.ErrorCallback {
	private static final String TAG = AlgizRt7Driver.class.getSimpleName();
	static {
		// The native libraries load once, when the class is initialised, before any reader can be
		// opened; a missing library fails class loading.
		System.loadLibrary("IAL");
		System.loadLibrary("SDL");
		System.loadLibrary("barcodereader44");
	}
	private IDriverCallback listener;
	private BarCodeReader bcr;
	/**
	 * Results are posted through an asynchronous handler on the main looper, so the listener runs
	 * on the UI thread and not on the thread that delivered the decode.
	 */
	private final Handler resultHandler = HandlerCompat.createAsync(Looper.getMainLooper());;
	private final Context context;

	public AlgizRt7Driver(Context context, final Map<String, Object> params) throws ScannerNotAvailableException {
		this.context = context;
	}

	@Override
	public void startScan(final ScanMode mode) throws ScanException {
		if (bcr == null) {
			throw new ScanException("cannot connect to Algiz RT7 Scanner");
		}
		BarCodeReader.Parameters param = bcr.getParameters();
		param.set("no-display-mode", "1");
		bcr.setParameters(param);
		// Stopping first lets startScan be called while decoding is already running; a failure to
		// stop is ignored, but a failure to start is reported as ScanException.
		try {
			bcr.stopDecode();
		} catch (Exception e1) {
			// ignore, decoding may not be running
		}
		try {
			bcr.startDecode();
		} catch (Exception e) {
			throw new ScanException(e);
		}
	}

	@Override
	public void stopScan() {
		if (bcr != null) {
			try {
				bcr.stopDecode();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	@Override
	public void registerCallback(final IDriverCallback listener) {
		this.listener = listener;
	}

	@Override
	public void destroy() {
		if (bcr != null) {
			bcr.release();
			bcr = null;
		}
	}

	@Override
	public void reconnect() throws ScannerNotAvailableException {
		// Any open reader is released before a new one is opened, so at most one handle is held.
		if(bcr != null) {
			bcr.release();
			bcr = null;
		}
		try {
			bcr = BarCodeReader.open(3, context);
			if (bcr == null) {
				throw new ScannerNotAvailableException("cannot connect to Algiz RT7 Scanner");
			}
			// Callbacks must be set again on each newly opened reader, because the previous one
			// was released.
			bcr.setDecodeCallback(this);
			bcr.setErrorCallback(this);
			bcr.setParameter(687, 4);
		} catch (Exception e) {
			throw new ScannerNotAvailableException("cannot connect to Algiz RT7 Scanner", e);
		}
		AcoLog.d(TAG, "reconnected");
	}

	public static List<ScannerSetting> settings() {
		return Collections.emptyList();
	}

	@Override
	public void onDecodeComplete(int symology, int length, byte[] data, BarCodeReader paramBarCodeReader) {
		if (length <= 0) {
			return;
		}
		Symbology sym;

		// Type codes are 1-based into TypeCode: 1 is CODE39, 11 is EAN13 and 28 is QRCODE; 0,
		// negative values or anything above 28 are logged and dropped.
		if (symology - 1 >= TypeCode.values().length || symology - 1 < 0) {
			AcoLog.w(TAG, "invalid Symbology '" + symology + "'");
			return;
		}
		switch (TypeCode.values()[symology - 1]) {
			case CODE39:
				sym = Symbology.CODE39;
				break;
			case EAN13:
				sym = Symbology.EAN13;
				break;
			// Both CODE128 and EAN128 are reported as Symbology.EAN128.
			case CODE128:
			case EAN128:
				sym = Symbology.EAN128;
				break;
			case QRCODE:
				sym = Symbology.QR;
				break;
			case DATAMATRIX:
				sym = Symbology.DATA_MATRIX;
				break;
			// Every other type becomes UNKNOWN, which BarcodeCache refuses to store.
			default:
				sym = Symbology.UNKNOWN;
		}

		if (listener != null) {
			// Only the first length bytes are used, decoded with the platform default charset.
			final Barcode bc = new Barcode(new String(data, 0, length), sym);
			resultHandler.post(() -> listener.onBarcodeRead(new Barcode[] { bc }));
		}
	}

	@Override
	public void onError(int data, BarCodeReader paramBarCodeReader) {
		// Only code 100 is acted on; any other error code is ignored.
		switch (data) {
		case 100:
			try {
				reconnect();
				startScan(ScanMode.DEFAULT);
			} catch (ScannerNotAvailableException | ScanException e) {
				AcoLog.w(TAG, "reconnect fails", e);
			}
			break;
		}
	}

	@Override
	public void onEvent(int paramInt1, int paramInt2, byte[] paramArrayOfByte, BarCodeReader paramBarCodeReader) {
	}

	/**
	 * The constant order matters: onDecodeComplete indexes values() by the reader's code minus
	 * one.
	 */
	enum TypeCode {
		CODE39, CODABAR, CODE128, DISCRETE2OF5, IATA, INTERLEAVED2OF5, CODE93, UPCA, UPCE0, EAN8, EAN13, CODE11, CODE49, MSI, EAN128, UPCE1, PDF417, CODE16K, CODE39FULLASCII, UPCD, CODE39TRIOPTIC, BOOKLAND, COUPONCODE, NW7, ISBT128, MICROPDF, DATAMATRIX, QRCODE;
	}
}
