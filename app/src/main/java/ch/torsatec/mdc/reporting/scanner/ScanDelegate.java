package ch.torsatec.mdc.reporting.scanner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.KeyEvent;

import ch.torsatec.mdc.common.scannerApi.IScanCallback;
import ch.torsatec.mdc.common.scannerApi.ScannerNotAvailableException;
import ch.torsatec.mdc.common.scannerApi.TransmitterPowerLevel;
import ch.torsatec.mdc.common.util.AcoLog;

/**
 * Joins an activity to ScannerService: bound from onCreate to onDestroy, the activity receives
 * scans from onStart to onStop, and trigger keys go to the service. The activity calls the
 * delegate's lifecycle methods from its own.
 */
public class ScanDelegate {
    private static final String TAG = ScanDelegate.class.getSimpleName();
    private final Activity activity;
    private final IScanCallback callback;
    private ScannerService.Binder scanner;
    private boolean bound;
    private boolean started;
    private boolean multiScan;
    private TransmitterPowerLevel powerLevel;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (!(service instanceof ScannerService.Binder)) {
                AcoLog.w(TAG, "no scanner service bound");
                return;
            }
            scanner = (ScannerService.Binder) service;
            if (started) {
                register();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            scanner = null;
        }
    };

    public <A extends Activity & IScanCallback> ScanDelegate(A activity) {
        this.activity = activity;
        this.callback = activity;
    }

    public void onCreate() {
        bound = activity.bindService(new Intent(activity, ScannerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void onStart() {
        started = true;
        if (scanner != null) {
            register();
        }
    }

    public void onStop() {
        started = false;
        if (scanner != null) {
            scanner.unregisterCallback(callback);
        }
    }

    public void onDestroy() {
        if (bound) {
            activity.unbindService(connection);
            bound = false;
        }
        scanner = null;
    }

    /**
     * The mode applies while this activity receives scans, also when set before the service is
     * bound.
     */
    public void setMultiScan(boolean on) {
        multiScan = on;
        if (scanner != null && started) {
            scanner.setMultiScan(on);
        }
    }

    public void setPowerLevel(TransmitterPowerLevel level) {
        powerLevel = level;
        if (scanner != null && started && level != null) {
            scanner.setPowerLevel(level);
        }
    }

    /**
     * @return TRUE if the key is a scanner's trigger, null if the activity handles it
     */
    public Boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyEvent(event);
    }

    public Boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyEvent(event);
    }

    private Boolean keyEvent(KeyEvent event) {
        return scanner != null && scanner.keyEvent(event) ? Boolean.TRUE : null;
    }

    private void register() {
        try {
            scanner.registerCallback(callback);
        } catch (ScannerNotAvailableException e) {
            AcoLog.w(TAG, "scanner not available", e);
        }
        scanner.setMultiScan(multiScan);
        if (powerLevel != null) {
            scanner.setPowerLevel(powerLevel);
        }
    }
}
