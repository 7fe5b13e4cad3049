package ch.torsatec.mdc.reporting.scanner;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ch.torsatec.mdc.common.scannerApi.IScannerDriver;
import ch.torsatec.mdc.common.scannerApi.ScannerSetting;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.util.AcoLog;
import ch.torsatec.mdc.reporting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.welvobex.base.codes.ScannerSupport;

/**
 * Settings of the two scanners: type (among the configured features), timeout in seconds, trigger
 * keys (learned by pressing them) and the drivers' own settings. Saving writes the preferences and
 * restarts ScannerService's drivers.
 */
public class ScannerSettingActivity extends Activity {
    private static final String TAG = ScannerSettingActivity.class.getSimpleName();
    private static final int MAX_KEYS = 5;
    /** ScannerSupport ordinals in spinner order, -1 for none */
    private final List<Integer> types = new ArrayList<>();
    private final List<List<Integer>> keys = new ArrayList<>();
    private final Map<ScannerSetting, View> settingViews = new HashMap<>();
    private Spinner[] typeSpinners;
    private EditText[] timeouts;
    private TextView[] keyViews;
    private LinearLayout driverSettings;
    /** index of the scanner whose trigger keys are being learned, or -1 */
    private int learning = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_settings);
        typeSpinners = new Spinner[]{findViewById(R.id.scanner1_type), findViewById(R.id.scanner2_type)};
        timeouts = new EditText[]{findViewById(R.id.scanner1_timeout), findViewById(R.id.scanner2_timeout)};
        keyViews = new TextView[]{findViewById(R.id.scanner1_keys), findViewById(R.id.scanner2_keys)};
        driverSettings = findViewById(R.id.driver_settings);

        List<String> titles = new ArrayList<>();
        types.add(-1);
        titles.add(getString(R.string.scanner_none));
        for (ScannerSupport s : ScannerHelper.configuredFeatures(this)) {
            types.add(s.ordinal());
            titles.add(s.moduleTitle());
        }
        int[] current = {Preferences.getScanner1Type(this), Preferences.getScanner2Type(this)};
        int[] timeout = {Preferences.getScanner1Timeout(this), Preferences.getScanner2Timeout(this)};
        keys.add(new ArrayList<>(Preferences.getScanner1Keys(this)));
        keys.add(new ArrayList<>(Preferences.getScanner2Keys(this)));
        for (int i = 0; i < 2; i++) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, titles);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeSpinners[i].setAdapter(adapter);
            typeSpinners[i].setSelection(Math.max(0, types.indexOf(current[i])));
            typeSpinners[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    showDriverSettings();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            timeouts[i].setText(Integer.toString(timeout[i]));
            showKeys(i);
        }
        findViewById(R.id.scanner1_learn).setOnClickListener(v -> learn(0));
        findViewById(R.id.scanner2_learn).setOnClickListener(v -> learn(1));
        findViewById(R.id.save).setOnClickListener(v -> save());
        showDriverSettings();
    }

    /** The keys pressed from now on become the scanner's trigger keys. */
    private void learn(int scanner) {
        learning = scanner;
        keys.get(scanner).clear();
        showKeys(scanner);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (learning < 0 || keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        List<Integer> list = keys.get(learning);
        if (!list.contains(keyCode) && list.size() < MAX_KEYS) {
            list.add(keyCode);
            showKeys(learning);
        }
        return true;
    }

    private void showKeys(int scanner) {
        StringBuilder sb = new StringBuilder();
        for (int key : keys.get(scanner)) {
            sb.append(sb.length() > 0 ? ", " : "").append(KeyEvent.keyCodeToString(key));
        }
        keyViews[scanner].setText(sb);
    }

    private int selectedType(int scanner) {
        return types.get(Math.max(0, typeSpinners[scanner].getSelectedItemPosition()));
    }

    /** One field for each setting of the selected drivers, filled from the preferences. */
    private void showDriverSettings() {
        driverSettings.removeAllViews();
        settingViews.clear();
        SharedPreferences prefs = Preferences.getPrefs(this);
        Set<ScannerSetting> settings = new LinkedHashSet<>();
        for (int i = 0; i < 2; i++) {
            Class<? extends IScannerDriver> driver = ScannerService.getDriverClass(selectedType(i), this);
            if (driver != null) {
                try {
                    settings.addAll(IScannerDriver.settings(driver));
                } catch (ReflectiveOperationException e) {
                    AcoLog.w(TAG, "no settings for " + driver.getSimpleName(), e);
                }
            }
        }
        for (ScannerSetting s : settings) {
            View v;
            if (s.type == ScannerSetting.Datatype.BOOLEAN) {
                CheckBox cb = new CheckBox(this);
                cb.setText(s.label);
                cb.setChecked(prefs.getBoolean(s.name, false));
                v = cb;
            } else {
                TextView label = new TextView(this);
                label.setText(s.label);
                driverSettings.addView(label);
                EditText et = new EditText(this);
                if (s.type == ScannerSetting.Datatype.INTEGER) {
                    et.setInputType(InputType.TYPE_CLASS_NUMBER);
                    et.setText(prefs.contains(s.name) ? Integer.toString(prefs.getInt(s.name, 0)) : "");
                } else {
                    et.setText(prefs.getString(s.name, ""));
                }
                v = et;
            }
            driverSettings.addView(v);
            settingViews.put(s, v);
        }
    }

    private void save() {
        Preferences.Editor e = Preferences.getEditor(this);
        int type2 = selectedType(1);
        e.setScanner1Type(selectedType(0))
                .setScanner1Timeout(parse(timeouts[0], 0))
                .setScanner1Keys(keys.get(0))
                .setScanner2Type(type2 < 0 ? null : type2)
                .setScanner2Timeout(parse(timeouts[1], 0))
                .setScanner2Keys(keys.get(1));
        SharedPreferences.Editor raw = e.getEditor();
        for (Map.Entry<ScannerSetting, View> entry : settingViews.entrySet()) {
            String name = entry.getKey().name;
            View v = entry.getValue();
            switch (entry.getKey().type) {
                case BOOLEAN:
                    raw.putBoolean(name, ((CheckBox) v).isChecked());
                    break;
                case INTEGER:
                    String text = ((EditText) v).getText().toString().trim();
                    if (text.isEmpty()) {
                        raw.remove(name);
                    } else {
                        raw.putInt(name, parse((EditText) v, 0));
                    }
                    break;
                case STRING:
                    raw.putString(name, ((EditText) v).getText().toString());
                    break;
            }
        }
        e.apply();
        Intent restart = new Intent(this, ScannerService.class);
        restart.putExtra(ScannerService.RECONNECT_FLAG, true);
        startService(restart);
        finish();
    }

    private static int parse(EditText field, int fallback) {
        try {
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
