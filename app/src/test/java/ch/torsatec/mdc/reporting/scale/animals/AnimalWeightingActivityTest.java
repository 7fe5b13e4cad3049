package ch.torsatec.mdc.reporting.scale.animals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.sync.BackendTestRunner;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.scale.BluetoothScale;
import ch.torsatec.mdc.reporting.scale.ScaleService;

/** The cattle scale streams 140 kg; two animals of the partner's herd are weighed into the contract. */
@RunWith(BackendTestRunner.class)
public class AnimalWeightingActivityTest {

    @Test
    public void weighsAnimalsIntoPositionsWithTzwAndDayChecks() throws Exception {
        ProviderFixture f = new ProviderFixture();
        f.sync();   // the herd of contact-1: 5678.9 weighed 100 kg 50 days before the contract, 4321.0 3 days before
        ContentValues v = new ContentValues();
        v.put("contractType", "c-weighing");
        v.put("partnerId", "contact-1");
        v.put("partnerName", "Muster Anna");
        v.put("contractDate1", Instant.parse("2026-01-01T00:00:00Z").toEpochMilli());
        Uri contract = f.cr.insert(Contracts.Contract.CONTENT_URI, v);

        try (BluetoothScale scale = new BluetoothScale(Preferences.ScaleType.PKSA, request -> {
            Thread.sleep(50);
            return "ST,GS,+000140kg\r\n".getBytes(StandardCharsets.US_ASCII);
        })) {
            ScaleService service = Robolectric.buildService(PksaScaleService.class).create().get();
            service.connect();
            AnimalWeightingActivity activity = Robolectric.buildActivity(AnimalWeightingActivity.class,
                    new Intent(Intent.ACTION_VIEW, contract)).setup().get();
            BluetoothScale.run(2500);

            type(activity, R.id.bay, "03");
            type(activity, R.id.nr_short, "5678");
            BluetoothScale.run(1500);
            assertEquals("140", ((TextView) activity.findViewById(R.id.weight)).getText().toString());
            assertEquals("800 g/Tg", ((TextView) activity.findViewById(R.id.tzw)).getText().toString());
            assertEquals("", ((TextView) activity.findViewById(R.id.warnings)).getText().toString());
            View save = activity.findViewById(R.id.btn_save);
            assertEquals(View.VISIBLE, save.getVisibility());
            assertTrue(save.isEnabled());
            save.performClick();

            type(activity, R.id.nr_short, "4321");
            BluetoothScale.run(1000);
            String warnings = ((TextView) activity.findViewById(R.id.warnings)).getText().toString();
            assertEquals(activity.getString(R.string.message_animals_min_days_since_last_weighting, 7) + "\n"
                    + activity.getString(R.string.message_animals_max_tzw, 13333, 1200), warnings);
            assertEquals(View.GONE, activity.findViewById(R.id.btn_save).getVisibility());
            activity.findViewById(R.id.btn_save_ignore).performClick();
            BluetoothScale.run(500);
            service.onDestroy();
        }

        ArrayList<String> weighed = new ArrayList<>(f.strings(Contracts.Position.contentUri(contract), "productId", null));
        assertEquals(Arrays.asList("TVD:CH 120.1234.5678.9", "TVD:CH 120.1234.4321.0"), weighed);
        Uri first = Uri.withAppendedPath(Contracts.Position.contentUri(contract), f.strings(Contracts.Position.contentUri(contract), "_id", null).get(0));
        assertEquals(140.0, Double.parseDouble(f.string(first, "quantity")), 0.001);
        assertEquals(Arrays.asList("03"), f.strings(Contracts.ConfigPosition.contentUri(first), "stringValue", "configType = ?", "bay"));
    }

    /** as the numeric keyboard types into the field */
    private static void type(AnimalWeightingActivity activity, int field, String text) throws InterruptedException {
        ((MdcEditText) activity.findViewById(field)).appendInput(text);
        BluetoothScale.run(300);
    }
}
