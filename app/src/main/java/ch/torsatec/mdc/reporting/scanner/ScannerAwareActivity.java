package ch.torsatec.mdc.reporting.scanner;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import ch.torsatec.mdc.common.scannerApi.IScanCallback;
import ch.torsatec.mdc.common.scannerApi.TransmitterPowerLevel;

/**
 * An activity that receives the scans of ScannerService while it is visible (see ScanDelegate).
 */
public abstract class ScannerAwareActivity extends Activity implements IScanCallback {
    private final ScanDelegate delegate = new ScanDelegate(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.onCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    protected void onStop() {
        delegate.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        delegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Boolean consumed = delegate.onKeyDown(keyCode, event);
        return consumed != null ? consumed : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Boolean consumed = delegate.onKeyUp(keyCode, event);
        return consumed != null ? consumed : super.onKeyUp(keyCode, event);
    }

    /**
     * Several barcodes per trigger press instead of one.
     */
    public void setMultiScan(boolean on) {
        delegate.setMultiScan(on);
    }

    public void setPowerLevel(TransmitterPowerLevel level) {
        delegate.setPowerLevel(level);
    }
}
