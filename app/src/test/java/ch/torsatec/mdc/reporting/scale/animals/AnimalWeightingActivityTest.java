package ch.torsatec.mdc.reporting.scale.animals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.model.interface1.cci.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ch.torsatec.mdc.common.settings.Preferences;
import ch.torsatec.mdc.common.widget.MdcEditText;
import ch.torsatec.mdc.provider.ProviderFixture;
import ch.torsatec.mdc.provider.config.Configuration;
import ch.torsatec.mdc.provider.contracts.Contracts;
import ch.torsatec.mdc.provider.products.Products;
import ch.torsatec.mdc.reporting.R;
import ch.torsatec.mdc.reporting.scale.BluetoothScale;
import ch.torsatec.mdc.reporting.scale.ScaleService;

/** The cattle scale streams 140 kg; two animals of the partner's herd are weighed into the contract. */
@RunWith(RobolectricTestRunner.class)
public class AnimalWeightingActivityTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final long NOW = 1_700_000_000_000L;

    @Test
    public void weighsAnimalsIntoPositionsWithTzwAndDayChecks() throws Exception {
        ProviderFixture f = new ProviderFixture();
        // the contract type's position template carries the animal's fields
        f.product("TPL", "Wägung");
        Uri tplConfig = Products.ConfigProduct.contentUri(Uri.withAppendedPath(Products.Product.CONTENT_URI, "TPL"));
        for (String field : Arrays.asList("bay", "group", "valuation", "comment")) {
            f.config(tplConfig, field, ConfigEditor.TEXT_SIMPLE, DataType.STRING, "stringValue", null);
        }
        ContentValues v = new ContentValues();
        v.put("serverId", "CT");
        v.put("name", "Wägen");
        v.put("reportType", 0);
        v.put("positionTemplateId", "TPL");
        f.cr.insert(Configuration.ContractType.CONTENT_URI, v);
        v = new ContentValues();
        v.put("serverId", "HERD");
        v.put("name", "Herde");
        v.put("partnerId", "FARM");
        f.cr.insert(Products.Classification.CONTENT_URI, v);
        animal(f, "TVD:CH 120.1234.5678.9", 100.0, NOW - 50 * DAY); // +800 g a day: fine
        animal(f, "TVD:CH 120.1234.4321.0", 100.0, NOW - 3 * DAY);  // weighed 3 days ago: too soon, tzw too high
        v = new ContentValues();
        v.put("contractType", "CT");
        v.put("partnerId", "FARM");
        v.put("partnerName", "Farm");
        v.put("contractDate1", NOW);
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

    private static void animal(ProviderFixture f, String serverId, double lastWeight, long lastWeighed) {
        ContentValues v = new ContentValues();
        v.put("serverId", serverId);
        v.put("name", serverId);
        v.put("descriptionIntern", "Rind " + serverId.substring(7));
        v.put("uom", "kg");
        v.put("productType", 0);
        v.put("lastWeight", lastWeight);
        v.put("lastWeightingDate", lastWeighed);
        Uri product = f.cr.insert(Products.Product.CONTENT_URI, v);
        v = new ContentValues();
        v.put("classServerId", "HERD");
        f.cr.insert(Uri.withAppendedPath(product, "classification"), v);
    }

    /** as the numeric keyboard types into the field */
    private static void type(AnimalWeightingActivity activity, int field, String text) throws InterruptedException {
        ((MdcEditText) activity.findViewById(field)).appendInput(text);
        BluetoothScale.run(300);
    }
}
