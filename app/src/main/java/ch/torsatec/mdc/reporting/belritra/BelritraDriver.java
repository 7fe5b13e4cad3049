/*
 * Adapts the Belritra scan activities to the app's scanner driver interface. startScan launches a
 * single-scan or multi-scan activity by intent, and the activity later calls barcodeRead on the
 * static instance. barcodeRead converts the results to Barcode objects and hands them to the
 * registered callback. The constructor publishes itself as the instance, and destroy clears it
 * only while it still points to this driver.
 */
package ch.torsatec.mdc.reporting.belritra;

import android.content.Context;
import android.content.Intent;

import ch.torsatec.mdc.common.scannerApi.Barcode;
import ch.torsatec.mdc.common.scannerApi.IDriverCallback;
import ch.torsatec.mdc.common.scannerApi.IScannerDriver;
import ch.torsatec.mdc.common.scannerApi.ScanException;
import ch.torsatec.mdc.common.scannerApi.ScanMode;
import ch.torsatec.mdc.common.scannerApi.ScannerNotAvailableException;
import ch.torsatec.mdc.common.scannerApi.ScannerSetting;
import ch.torsatec.mdc.common.scannerApi.Symbology;
import ch.torsatec.mdc.common.util.AcoLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Driver that opens the Belritra scan activities. Results come back through the static instance,
 * because the activities are started by intent and get no reference to it.
 */
public class BelritraDriver implements IScannerDriver {
    private static final String TAG = "BelritraDriver";
    private static final String CONFIRM_SETTING = "belritraConfirm";
    public static BelritraDriver instance;
    private final Context context;
    private final boolean confirm;
    private IDriverCallback listener;

    public BelritraDriver(Context context, Map<String, Object> settings) {
        this.context = context;
        // The setting defaults to false when the key is absent; a present value must be a Boolean
        // for the cast to succeed.
        confirm = settings.containsKey(CONFIRM_SETTING) ? (boolean) settings.get(CONFIRM_SETTING) : false;

        // The activities reach only one driver, so a second construction replaces the earlier
        // instance and is logged as a warning.
        if (instance != null)
            AcoLog.w(TAG, "instance is not null");

        instance = this;
    }

    @Override
    public void startScan(ScanMode mode) throws ScanException {
        // Modes other than DEFAULT and MULTIPLE match no case and start nothing.
        switch (mode) {
            case DEFAULT: {
                final Intent i = new Intent(context, BarcodeScanActivity.class);
                // The flag lets startActivity work when context is not an activity, which Android
                // requires.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // autoTake is the inverse of confirm: with belritraConfirm true, the activity gets
                // false.
                i.putExtra("autoTake", !confirm);
                context.startActivity(i);
                break;
            }

            case MULTIPLE: {
                final Intent i = new Intent(context, MatrixScanActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                break;
            }
        }
    }

    @Override
    public void stopScan() {
        //ignore
    }

    @Override
    public void registerCallback(IDriverCallback listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // The check keeps an older driver's destroy from unsetting a newer driver that already
        // replaced it.
        if (instance == this)
            instance = null;
    }

    @Override
    public void reconnect() throws ScannerNotAvailableException {
        //ignore
    }

    @Override
    public boolean onOffBySystem() {
        return true;
    }

    public void barcodeRead(List<ScanResult> r) {
        // Results are dropped, not queued, when no callback has been registered yet.
        if (listener == null) return;

        List<Barcode> result = new ArrayList<>();

        for (ScanResult s : r) {
            Symbology st;
            switch (s.symbology) {
                // Any symbology outside the five cases below is reported as UNKNOWN.
                default:
                    st = Symbology.UNKNOWN;
                    break;

                case QR:
                    st = Symbology.QR;
                    break;

                case CODE39:
                    st = Symbology.CODE39;
                    break;

                case CODE128:
                    // CODE128 is reported to the app as EAN128.
                    st = Symbology.EAN128;
                    break;

                case EAN13_UPCA:
                    st = Symbology.EAN13;
                    break;

                case DATA_MATRIX:
                    st = Symbology.DATA_MATRIX;
                    break;
            }

            AcoLog.d(TAG, s.data + " (" + s.symbology.name() + ")");
            result.add(new Barcode(s.data, st));
        }

        // One callback carries all codes of this call in input order; an empty list gives an empty
        // array.
        listener.onBarcodeRead(result.toArray(new Barcode[0]));
    }

    /**
     * The key matches the one the constructor reads, so a value saved under this setting controls
     * confirm.
     */
    public static List<ScannerSetting> settings() {
        return Arrays.asList(
                new ScannerSetting(CONFIRM_SETTING, ScannerSetting.Datatype.BOOLEAN, ch.torsatec.mdc.common.R.string.label_belritra_confirm)
        );
    }
}
