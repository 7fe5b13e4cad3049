package ch.torsatec.mdc.common.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.ActivityInfo;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import ch.torsatec.mdc.common.R;

/** The settings screens as MainActivity's menu starts them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void displaySettingsSavesOrientationAndScale() {
        DisplaySettings screen = Robolectric.buildActivity(DisplaySettings.class).setup().get();
        assertTrue(((RadioButton) screen.findViewById(R.id.portrait)).isChecked());
        ((RadioButton) screen.findViewById(R.id.landscape)).setChecked(true);
        ((TextView) screen.findViewById(R.id.scale)).setText("150");
        screen.findViewById(R.id.btn_ok).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Preferences.getScreenOrientation(app));
        assertEquals(150, Preferences.getWebviewScale(app));

        // a flexible orientation shows neither button and stays flexible
        Preferences.getEditor(app).setOrientation(Preferences.Orientation.FLEXIBLE).apply();
        DisplaySettings flexible = Robolectric.buildActivity(DisplaySettings.class).setup().get();
        flexible.findViewById(R.id.btn_ok).performClick();
        assertEquals(Preferences.Orientation.FLEXIBLE, Preferences.getOrientation(app));
    }

    @Test
    public void printingOffersPairedDevicesAndNone() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("SM-L200");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(printer));

        Printing screen = Robolectric.buildActivity(Printing.class).setup().get();
        Spinner choice = screen.findViewById(R.id.printer);
        assertEquals(2, choice.getCount());
        assertEquals(app.getString(R.string.no_printer), choice.getSelectedItem());
        choice.setSelection(1);
        screen.findViewById(R.id.btn_ok).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("00:11:22:33:44:55", Preferences.getPrintingDevice(app));
        assertEquals(Preferences.ACTION_PRINTER_CHANGED, shadowOf(app).getBroadcastIntents().get(0).getAction());

        screen = Robolectric.buildActivity(Printing.class).setup().get();
        choice = screen.findViewById(R.id.printer);
        assertEquals("SM-L200 (00:11:22:33:44:55)", choice.getSelectedItem());
        choice.setSelection(0);
        screen.findViewById(R.id.btn_ok).performClick();
        assertNull(Preferences.getPrintingDevice(app));
    }
}
