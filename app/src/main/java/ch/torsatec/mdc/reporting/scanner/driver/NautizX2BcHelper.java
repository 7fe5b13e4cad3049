package ch.torsatec.mdc.reporting.scanner.driver;

import android.content.Context;
import android.content.Intent;

import ch.torsatec.mdc.common.util.AcoLog;

/**
 * Configures the Nautiz X2's system scan service. Each setting goes out as a broadcast to the
 * service; its scans come back as "android.intent.action.SCANRESULT" broadcasts (see
 * NautizX2BcDriver).
 */
public class NautizX2BcHelper {
	private static final String TAG = NautizX2BcHelper.class.getSimpleName();
	static final String CONFIG_ACTION = "android.intent.action.SCANCONFIG";
	private final Context context;

	public NautizX2BcHelper(Context context) {
		this.context = context;
	}

	public void open() {
		send("open", true);
	}

	/**
	 * 0 types the barcode into the focused field, 1 sends it as broadcast.
	 */
	public void setOutputMode(int mode) {
		send("outputMode", mode);
	}

	public void enablePlayBeep(boolean on) {
		send("playBeep", on);
	}

	public void enableFailurePlayBeep(boolean on) {
		send("failurePlayBeep", on);
	}

	public void enablePlayVibrate(boolean on) {
		send("playVibrate", on);
	}

	public void lightSet(boolean on) {
		send("light", on);
	}

	public void continuousScan(boolean on) {
		send("continuousScan", on);
	}

	public void enablePower(boolean on) {
		send("power", on);
	}

	/**
	 * @param seconds how long one trigger press scans at most
	 */
	public void timeOutSet(int seconds) {
		send("timeout", seconds);
	}

	private void send(String setting, Object value) {
		Intent i = new Intent(CONFIG_ACTION);
		if (value instanceof Boolean) {
			i.putExtra(setting, (Boolean) value);
		} else {
			i.putExtra(setting, (Integer) value);
		}
		context.sendBroadcast(i);
		AcoLog.d(TAG, setting + " = " + value);
	}
}
