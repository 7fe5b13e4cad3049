package ch.torsatec.mdc.reporting.scale;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import ch.torsatec.mdc.common.settings.PairedDevices;
import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.reporting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose the scale type and the scale among the paired Bluetooth devices, or none.
 * Saving broadcasts ACTION_SCALE_CHANGED, which makes a running scale service connect again.
 */
public class ScaleSettingsDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Preferences.getScreenOrientation(this));

        View view = getLayoutInflater().inflate(R.layout.scale_settings_dialog, null);

        List<String> types = new ArrayList<>();
        for (Preferences.ScaleType type : Preferences.ScaleType.values()) {
            types.add(type.description());
        }
        final Spinner typeSpinner = view.findViewById(R.id.scale_type);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, types);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setSelection(Preferences.getScaleType(this).ordinal());

        final Spinner scaleSpinner = view.findViewById(R.id.scale);
        final List<String> addresses = PairedDevices.showIn(scaleSpinner, getString(R.string.no_scale),
                Preferences.getScaleDevice(this));

        ImageButton okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.getEditor(ScaleSettingsDialog.this)
                        .setScaleType(Preferences.ScaleType.values()[typeSpinner.getSelectedItemPosition()])
                        .setScaleDevice(addresses.get(scaleSpinner.getSelectedItemPosition()))
                        .apply();
                finish();
            }
        });

        ImageButton cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setContentView(view);
    }
}
