package ch.torsatec.mdc.reporting.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.reporting.MainActivity;
import ch.torsatec.mdc.reporting.scale.animals.PksaScaleService;
import ch.torsatec.mdc.reporting.scale.trucks.JaboScaleService;
import ch.torsatec.mdc.reporting.scanner.ScannerService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityScaleTest {

    @Test
    public void startsAndConnectsTheConfiguredScaleService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (BluetoothScale scale = new BluetoothScale(Preferences.ScaleType.BOESCH, request -> {
            while (request.read() != '\r') {
                // the request "XN"
            }
            return "G  +5000,0 kg\r".getBytes(StandardCharsets.US_ASCII);
        })) {
            JaboScaleService service = Robolectric.buildService(JaboScaleService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JaboScaleService.class),
                    service.onBind(new Intent()));

            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(startedServices(app).contains(JaboScaleService.class.getName()));
            BluetoothScale.run(1500); // bound and told to connect
            List<Intent> weights = BluetoothScale.broadcasts("ch.torsatec.mdc.reporting.Scale.weight");
            assertFalse(weights.isEmpty());
            assertEquals(5000.0, weights.get(weights.size() - 1).getDoubleExtra("currentWeight", 0), 0.001);

            main.pause().stop().destroy();
            assertEquals(JaboScaleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            service.onDestroy();
        }

        // a cattle scale read by hand needs no service
        shadowOf(app).clearStartedServices();
        Preferences.getEditor(app).setScaleType(Preferences.ScaleType.PKSA).setManualWeightEntry(true).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> started = startedServices(app);
        assertTrue(started.contains(ScannerService.class.getName()));
        assertFalse(started.contains(PksaScaleService.class.getName()));
    }

    private static List<String> startedServices(Application app) {
        List<String> names = new ArrayList<>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }
}
