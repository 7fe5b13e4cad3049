package ch.torsatec.mdc.common.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The choice of a Bluetooth device in the settings screens (printer, scale).
 */
public final class PairedDevices {

    private PairedDevices() {
    }

    /**
     * Fills the spinner with "none" (address null), the paired devices and, if it is no longer
     * paired, the configured device, so it stays selectable; selects the configured one.
     *
     * @return the address of each spinner entry, by position
     */
    public static List<String> showIn(Spinner spinner, String noneLabel, String current) {
        final List<String> addresses = new ArrayList<>();
        List<String> names = new ArrayList<>();
        addresses.add(null);
        names.add(noneLabel);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> paired = bluetooth != null ? bluetooth.getBondedDevices() : null;
        if (paired != null) {
            for (BluetoothDevice device : paired) {
                addresses.add(device.getAddress());
                names.add(device.getName() + " (" + device.getAddress() + ")");
            }
        }
        if (!addresses.contains(current)) {
            addresses.add(current);
            names.add(current);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(addresses.indexOf(current));
        return addresses;
    }
}
