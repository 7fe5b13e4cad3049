package ch.torsatec.mdc.reporting.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.reporting.R;

import java.util.List;

import net.welvobex.base.codes.ScannerSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScannerSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void configureFeatures() {
        ContentValues business = new ContentValues();
        business.put(Configuration.Business.SERVER_ID, "b1");
        business.put(Configuration.Business.DYNAMIC_FEATURES,
                ScannerSupport.BELRITRA.ordinal() + "," + ScannerSupport.ORCA50_UHF.ordinal());
        app.getContentResolver().insert(Configuration.Business.CONTENT_URI, business);
    }

    @Test
    public void savesTypeTimeoutKeysAndDriverSettingsThenReconnects() {
        ScannerSettingActivity a = Robolectric.buildActivity(ScannerSettingActivity.class).setup().get();
        Spinner type = a.findViewById(R.id.scanner1_type);
        assertEquals(3, type.getCount()); // none and the two configured features
        type.setSelection(2);
        type.getOnItemSelectedListener().onItemSelected(type, null, 2, 2);
        LinearLayout driverSettings = a.findViewById(R.id.driver_settings);
        ((EditText) driverSettings.getChildAt(1)).setText("20"); // the UHF reader's power
        ((EditText) a.findViewById(R.id.scanner1_timeout)).setText("3");
        a.findViewById(R.id.scanner1_learn).performClick();
        a.onKeyDown(KeyEvent.KEYCODE_F1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F1));
        a.onKeyDown(KeyEvent.KEYCODE_F2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F2));
        a.findViewById(R.id.save).performClick();

        assertEquals(ScannerSupport.ORCA50_UHF.ordinal(), Preferences.getScanner1Type(app));
        assertEquals(-1, Preferences.getScanner2Type(app));
        assertEquals(3, Preferences.getScanner1Timeout(app));
        assertEquals(List.of(KeyEvent.KEYCODE_F1, KeyEvent.KEYCODE_F2), Preferences.getScanner1Keys(app));
        assertEquals(20, Preferences.getPrefs(app).getInt("orcaUhfPower", 0));
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(ScannerService.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra(ScannerService.RECONNECT_FLAG, false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void infoShowsScannersAndPressedKey() {
        Preferences.getEditor(app).setScanner1Type(ScannerSupport.BELRITRA.ordinal())
                .setScanner1Keys(List.of(KeyEvent.KEYCODE_F1)).apply();
        ScannerInfoActivity a = Robolectric.buildActivity(ScannerInfoActivity.class).setup().get();
        String info = ((TextView) a.findViewById(R.id.scanner_info_text)).getText().toString();
        assertTrue(info, info.contains(ScannerSupport.ORCA50_UHF.moduleTitle()));
        assertTrue(info, info.contains("BelritraDriver\nTimeout: 5 s\nTasten: " + KeyEvent.keyCodeToString(KeyEvent.KEYCODE_F1)));
        a.onKeyDown(KeyEvent.KEYCODE_F5, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F5));
        assertTrue(((TextView) a.findViewById(R.id.scanner_key)).getText().toString().contains("(135)"));
    }
}
