package ch.torsatec.mdc.common.settings;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ch.torsatec.mdc.common.R;

/**
 * Lets the user pick the receipt printer among the paired Bluetooth devices, or none.
 */
public class Printing extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Preferences.getScreenOrientation(this));

        View view = getLayoutInflater().inflate(R.layout.print_settings_dialog, null);

        // Entry 0 is "no printer"; its address is null.
        final List<String> addresses = new ArrayList<>();
        List<String> names = new ArrayList<>();
        addresses.add(null);
        names.add(getString(R.string.no_printer));
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> paired = bluetooth != null ? bluetooth.getBondedDevices() : null;
        if (paired != null) {
            for (BluetoothDevice device : paired) {
                addresses.add(device.getAddress());
                names.add(device.getName() + " (" + device.getAddress() + ")");
            }
        }
        // A configured printer that is no longer paired stays selectable.
        String current = Preferences.getPrintingDevice(this);
        if (!addresses.contains(current)) {
            addresses.add(current);
            names.add(current);
        }

        final Spinner printerSpinner = (Spinner) view.findViewById(R.id.printer);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        printerSpinner.setAdapter(adapter);
        printerSpinner.setSelection(addresses.indexOf(current));

        ImageButton okButton = (ImageButton) view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.Editor editor = Preferences.getEditor(Printing.this);
                editor.setPrinitingDevice(addresses.get(printerSpinner.getSelectedItemPosition()));
                // The printer flag makes apply broadcast ACTION_PRINTER_CHANGED.
                editor.apply();

                Printing.this.finish();
            }
        });

        ImageButton cancelButton = (ImageButton) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Printing.this.finish();
            }
        });

        setContentView(view);
    }
}
