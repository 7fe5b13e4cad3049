package ch.torsatec.mdc.reporting.scale.trucks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.reporting.scale.BluetoothScale;
import ch.torsatec.mdc.reporting.scale.ConnectionState;
import ch.torsatec.mdc.reporting.scale.ScaleService;

/** The truck scale answers each "XN" request with its current weight. */
@RunWith(RobolectricTestRunner.class)
public class JaboScaleServiceTest {

    @Test
    public void pollsTheScaleAndBroadcastsEachWeight() throws Exception {
        AtomicInteger kg = new AtomicInteger(7480);
        AtomicInteger requests = new AtomicInteger();
        try (BluetoothScale scale = new BluetoothScale(Preferences.ScaleType.BOESCH, request -> {
            StringBuilder command = new StringBuilder();
            for (int b = request.read(); b != '\r'; b = request.read()) {
                command.append((char) b);
            }
            assertEquals("XN", command.toString());
            requests.incrementAndGet();
            return ("G  +" + kg.get() + ",0 kg\r").getBytes(StandardCharsets.US_ASCII);
        })) {
            JaboScaleService service = Robolectric.buildService(JaboScaleService.class).create().get();
            ScaleService bound = ((ScaleService.ScaleBinder) service.onBind(new Intent())).getService();
            bound.connect();

            BluetoothScale.run(1500);
            List<Intent> weights = BluetoothScale.broadcasts("ch.torsatec.mdc.reporting.Scale.weight");
            assertEquals(7480.0, weights.get(weights.size() - 1).getDoubleExtra("currentWeight", 0), 0.001);

            kg.set(31250); // the loaded truck drives on
            int before = requests.get();
            BluetoothScale.run(3600);
            weights = BluetoothScale.broadcasts("ch.torsatec.mdc.reporting.Scale.weight");
            assertEquals(31250.0, weights.get(weights.size() - 1).getDoubleExtra("currentWeight", 0), 0.001);
            assertTrue(requests.get() - before >= 3); // one request every 500 ms after each answer

            List<Intent> states = BluetoothScale.broadcasts("ch.torsatec.mdc.reporting.Scale.state");
            assertEquals(ConnectionState.CONNECTED.ordinal(), states.get(states.size() - 1).getIntExtra("stateId", -1));
            service.onDestroy();
        }
    }
}
