package ch.torsatec.mdc.reporting.scanner;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import ch.torsatec.mdc.common.scannerApi.IScannerDriver;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.reporting.R;

import java.util.List;

import net.welvobex.base.codes.ScannerSupport;

/**
 * Shows the configured scanner features, each scanner's type, driver, timeout and trigger keys,
 * and the code of the last key pressed (to find a device's trigger key).
 */
public class ScannerInfoActivity extends Activity {
    private TextView keyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_info);
        keyView = findViewById(R.id.scanner_key);
        StringBuilder sb = new StringBuilder(getString(R.string.scanner_info_features));
        for (ScannerSupport s : ScannerHelper.configuredFeatures(this)) {
            sb.append("\n  ").append(s.moduleTitle());
        }
        appendScanner(sb, 1, Preferences.getScanner1Type(this), Preferences.getScanner1Timeout(this), Preferences.getScanner1Keys(this));
        appendScanner(sb, 2, Preferences.getScanner2Type(this), Preferences.getScanner2Timeout(this), Preferences.getScanner2Keys(this));
        ((TextView) findViewById(R.id.scanner_info_text)).setText(sb);
    }

    private void appendScanner(StringBuilder sb, int number, int type, int timeout, List<Integer> keys) {
        Class<? extends IScannerDriver> driver = ScannerService.getDriverClass(type, this);
        String name = type < 0 || type >= ScannerSupport.values().length
                ? getString(R.string.scanner_none) : ScannerSupport.values()[type].moduleTitle();
        StringBuilder keyNames = new StringBuilder();
        for (int key : keys) {
            keyNames.append(keyNames.length() > 0 ? ", " : "").append(KeyEvent.keyCodeToString(key));
        }
        sb.append("\n\n").append(getString(R.string.scanner_info_scanner, number, name,
                driver == null ? "-" : driver.getSimpleName(), timeout, keyNames));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        keyView.setText(getString(R.string.scanner_info_key, KeyEvent.keyCodeToString(keyCode), keyCode));
        return true;
    }
}
