package ch.torsatec.mdc.common.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void editorStoresSettingsAndAnnouncesNewPrinter() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Preferences.getScreenOrientation(app));
        Preferences.getEditor(app).setOrientation(Preferences.Orientation.LANDSCAPE)
                .setPrinitingDevice("00:11:22:33:44:55").apply();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Preferences.getScreenOrientation(app));
        assertEquals("00:11:22:33:44:55", Preferences.getPrintingDevice(app));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(Preferences.ACTION_PRINTER_CHANGED, sent.get(0).getAction());
        assertEquals("00:11:22:33:44:55", sent.get(0).getStringExtra(Preferences.EXTRA_NEW_ADDRESS));
    }

    @Test
    public void shorterKeyListsClearTheOldSlots() {
        Preferences.getEditor(app).setScanner1Keys(List.of(131, 132, 133)).setScanner2Keys(List.of(140)).apply();
        Preferences.getEditor(app).setScanner1Keys(List.of(7)).setScanner2Keys(null).apply();
        assertEquals(List.of(7), Preferences.getScanner1Keys(app));
        assertTrue(Preferences.getScanner2Keys(app).isEmpty());
        assertTrue("no broadcast for key changes", shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
