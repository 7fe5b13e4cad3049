package ch.torsatec.mdc.reporting.scale.animals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.reporting.scale.BluetoothScale;
import ch.torsatec.mdc.reporting.scale.ConnectionState;
import ch.torsatec.mdc.reporting.scale.ScaleService;

/** The cattle scale streams a line every 50 ms: first an animal still moving, then standing. */
@RunWith(RobolectricTestRunner.class)
public class PksaScaleServiceTest {

    @Test
    public void averagesReadingsAndReportsStableWeightAndState() throws Exception {
        AtomicInteger line = new AtomicInteger();
        AtomicInteger swinging = new AtomicInteger(1);
        try (BluetoothScale scale = new BluetoothScale(Preferences.ScaleType.PKSA, request -> {
            Thread.sleep(50);
            int n = line.incrementAndGet();
            int kg = swinging.get() == 1 ? (n % 2 == 0 ? 900 : 1100) : (n % 2 == 0 ? 1000 : 1004);
            return ("ST,GS,+" + String.format("%06d", kg) + "kg\r\n").getBytes(StandardCharsets.US_ASCII);
        })) {
            PksaScaleService service = Robolectric.buildService(PksaScaleService.class).create().get();
            ScaleService bound = ((ScaleService.ScaleBinder) service.onBind(new Intent())).getService();
            bound.connect();
            assertEquals(ConnectionState.CONNECTING, service.currentState);

            // connected after the scale's 2 s pause, swinging; the main thread never waits for it
            assertTrue(BluetoothScale.run(3000) < 1500);
            List<Intent> weights = BluetoothScale.broadcasts("ch.torsatec.mdc.reporting.Scale.weight");
            assertFalse(weights.isEmpty());
            assertFalse(weights.get(weights.size() - 1).getBooleanExtra("constant", true));

            swinging.set(0);
            BluetoothScale.run(2000);
            weights = BluetoothScale.broadcasts("ch.torsatec.mdc.reporting.Scale.weight");
            Intent last = weights.get(weights.size() - 1);
            assertTrue(last.getBooleanExtra("constant", false));
            assertEquals(1002.0, last.getDoubleExtra("currentWeight", 0), 0.5);

            BluetoothScale.run(1000); // the state goes out every 5 s
            List<Intent> states = BluetoothScale.broadcasts("ch.torsatec.mdc.reporting.Scale.state");
            assertEquals(ConnectionState.DISCONNECTED.ordinal(), states.get(0).getIntExtra("stateId", -1));
            assertEquals(ConnectionState.CONNECTED.ordinal(), states.get(states.size() - 1).getIntExtra("stateId", -1));

            service.onDestroy();
            BluetoothScale.run(200);
            assertEquals(ConnectionState.COMMUNICATION_ERROR, service.currentState);
        }
    }
}
