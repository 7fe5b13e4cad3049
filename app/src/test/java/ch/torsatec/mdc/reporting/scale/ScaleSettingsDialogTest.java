package ch.torsatec.mdc.reporting.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.Spinner;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.scale.animals.PksaScaleService;

@RunWith(RobolectricTestRunner.class)
public class ScaleSettingsDialogTest {

    @Test
    public void choosesScaleTypeAndPairedScale() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(BluetoothScale.ADDRESS);
        shadowOf(device).setName("Pfister");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        shadowOf(adapter).setEnabled(true);

        PksaScaleService running = Robolectric.buildService(PksaScaleService.class).create().get();
        running.connect(); // no scale yet

        ActivityController<ScaleSettingsDialog> controller = Robolectric.buildActivity(ScaleSettingsDialog.class,
                new Intent(app, ScaleSettingsDialog.class)).setup();
        ScaleSettingsDialog dialog = controller.get();
        Spinner type = dialog.findViewById(R.id.scale_type);
        Spinner scale = dialog.findViewById(R.id.scale);
        assertEquals(Preferences.ScaleType.PKSA.description(), type.getSelectedItem());
        assertEquals(dialog.getString(R.string.no_scale), scale.getSelectedItem());

        type.setSelection(Preferences.ScaleType.BOESCH.ordinal());
        scale.setSelection(1);
        assertEquals("Pfister (" + BluetoothScale.ADDRESS + ")", scale.getSelectedItem());
        dialog.findViewById(R.id.btn_ok).performClick();

        assertTrue(dialog.isFinishing());
        assertEquals(Preferences.ScaleType.BOESCH, Preferences.getScaleType(app));
        assertEquals(BluetoothScale.ADDRESS, Preferences.getScaleDevice(app));
        Intent changed = BluetoothScale.broadcasts(Preferences.ACTION_SCALE_CHANGED).get(0);
        assertEquals(BluetoothScale.ADDRESS, changed.getStringExtra(Preferences.EXTRA_NEW_ADDRESS));
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(ConnectTask.SERIAL_PORT);
        for (int i = 0; i < 40 && !socket.isConnected(); i++) {
            BluetoothScale.run(50);
        }
        assertTrue(socket.isConnected()); // the running service connects to the chosen scale
        running.onDestroy();

        // Cancel keeps the settings; "no scale" clears the device.
        dialog = Robolectric.buildActivity(ScaleSettingsDialog.class).setup().get();
        ((Spinner) dialog.findViewById(R.id.scale)).setSelection(0);
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals(BluetoothScale.ADDRESS, Preferences.getScaleDevice(app));
        dialog = Robolectric.buildActivity(ScaleSettingsDialog.class).setup().get();
        ((Spinner) dialog.findViewById(R.id.scale)).setSelection(0);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertNull(Preferences.getScaleDevice(app));
    }
}
