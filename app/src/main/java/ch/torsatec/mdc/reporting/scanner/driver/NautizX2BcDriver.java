/*
 * Receives Nautiz X2 barcode scans as broadcasts: the constructor configures the scanner through
 * NautizX2BcHelper and registers a receiver for the scan-result action. Each broadcast's value
 * extra is checked, matched against the codes seen since the last startScan, mapped to a Symbology
 * by its first character and posted to the listener on the main looper with that character
 * removed. startScan only clears the set of seen codes, stopScan and reconnect do nothing, and
 * destroy unregisters the receiver.
 */
package ch.torsatec.mdc.reporting.scanner.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.welvobex.base.codes.ScannerSupport;

/**
 * nautiz x2 barcode driver
 */
public class NautizX2BcDriver implements IScannerDriver {
	private static final String TAG = NautizX2BcDriver.class.getSimpleName();
	private final NautizX2BcHelper scanner;
	private IDriverCallback listener;
	private ScanReceiver scanReceiver;
	private final Handler resultHandler = HandlerCompat.createAsync(Looper.getMainLooper());
	private static final String RES_ACTION = "android.intent.action.SCANRESULT";
	private final Context context;
	/**
	 * Codes already delivered since the last startScan; the set only grows until then, so each
	 * code is reported once per session.
	 */
	private final Set<String> cache = new HashSet<>();

	public NautizX2BcDriver(Context context, final Map<String, Object> params) throws ScannerNotAvailableException {
		this.context = context;
		scanner = new NautizX2BcHelper(context);
		initScanner();
		IntentFilter rfidFilter = new IntentFilter(RES_ACTION);
		scanReceiver = new ScanReceiver();
		// From API 33 the exported flag must be given explicitly; it is set to exported so that
		// broadcasts from outside the app reach the receiver.
		if(Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(scanReceiver, rfidFilter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(scanReceiver, rfidFilter);
		}
	}

	private void initScanner() {
		scanner.open();
		scanner.setOutputMode(1);
		scanner.enablePlayBeep(false);
		scanner.enableFailurePlayBeep(false);
		scanner.enablePlayVibrate(false);
		scanner.lightSet(false);
		scanner.continuousScan(false);
		scanner.enablePower(true);
		// The timeout comes from whichever scanner slot is set to this scanner type, and slot 1
		// wins if both are; 0 or less leaves the helper's timeout unchanged.
		int timeout = 0;
		if (Preferences.getScanner1Type(context) == ScannerSupport.NAUTIZ_X2_BARCODE.ordinal()) {
			timeout = Preferences.getScanner1Timeout(context);
		} else if (Preferences.getScanner2Type(context) == ScannerSupport.NAUTIZ_X2_BARCODE.ordinal()) {
			timeout = Preferences.getScanner2Timeout(context);
		}
		if (timeout > 0) {
			scanner.timeOutSet(timeout);
			AcoLog.d(TAG, "timeout = " + timeout);
		}
	}

	@Override
	public void startScan(final ScanMode mode) throws ScanException {
		// Clearing the set here lets a code from the previous session be reported again.
		cache.clear();
	}

	@Override
	public void stopScan() {
		// do nothing
	}

	@Override
	public void registerCallback(final IDriverCallback listener) {
		this.listener = listener;
	}

	@Override
	public void destroy() {
		if (scanReceiver != null) {
			// Setting the field to null makes a second destroy skip unregisterReceiver, which
			// throws IllegalArgumentException for a receiver that is not registered.
			context.unregisterReceiver(scanReceiver);
			scanReceiver = null;
		}
	}

	@Override
	public void reconnect() throws ScannerNotAvailableException {
	}

	private class ScanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(RES_ACTION)) {
				String scanData = intent.getStringExtra("value");
				handleScanResult(scanData);
			}
		}
	}

	void handleScanResult(String barcode) {
		// A missing or empty value is dropped before the duplicate check, so it never enters the
		// set.
		if (barcode == null || barcode.length() < 1) {
			AcoLog.w(TAG, "got null barcode");
			return;
		}
		// Set.add returns false for a code already seen; the full string, prefix included, is
		// compared, so the same data under two prefixes counts as two codes.
		if (!cache.add(barcode)) {
			AcoLog.w(TAG, "ignore duplicate bc " + barcode);
			return;
		}
		Symbology sym;
		AcoLog.d(TAG, "raw bc: " + barcode);
		// first character is the symbology prefix
		switch (barcode.charAt(0)) {
			// E.g. "d4006381333931" is delivered as EAN13 with data "4006381333931"; an unmapped
			// prefix gives UNKNOWN but is still stripped.
			case 'b':
				sym = Symbology.CODE39;
				break;
			case 'j':
				sym = Symbology.EAN128;
				break;
			case 'd':
				sym = Symbology.EAN13;
				break;
			case 's':
				sym = Symbology.QR;
				break;
			case 'w':
				sym = Symbology.DATA_MATRIX;
				break;
			default:
				sym = Symbology.UNKNOWN;
		}

		if (listener != null) {
			resultHandler.post(() -> listener.onBarcodeRead(new Barcode[] { new Barcode(barcode.substring(1), sym) }));
		}
	}

	public static List<ScannerSetting> settings() {
		return Collections.emptyList();
	}

	@Override
	public boolean onOffBySystem() {
		return true;
	}
}
