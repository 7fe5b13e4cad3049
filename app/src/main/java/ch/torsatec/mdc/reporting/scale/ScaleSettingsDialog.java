package ch.torsatec.mdc.reporting.scale;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.reporting.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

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

        // Entry 0 is "no scale"; its address is null.
        final List<String> addresses = new ArrayList<>();
        List<String> names = new ArrayList<>();
        addresses.add(null);
        names.add(getString(R.string.no_scale));
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> paired = bluetooth != null ? bluetooth.getBondedDevices() : null;
        if (paired != null) {
            for (BluetoothDevice device : paired) {
                addresses.add(device.getAddress());
                names.add(device.getName() + " (" + device.getAddress() + ")");
            }
        }
        // A configured scale that is no longer paired stays selectable.
        String current = Preferences.getScaleDevice(this);
        if (!addresses.contains(current)) {
            addresses.add(current);
            names.add(current);
        }
        final Spinner scaleSpinner = view.findViewById(R.id.scale);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        scaleSpinner.setAdapter(adapter);
        scaleSpinner.setSelection(addresses.indexOf(current));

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
