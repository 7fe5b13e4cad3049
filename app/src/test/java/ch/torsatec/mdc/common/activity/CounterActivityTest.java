package ch.torsatec.mdc.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.TextView;

import ch.torsatec.mdc.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CounterActivityTest {

    @Test
    public void countsFromItsLayoutAndReturnsTheQuantity() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CounterActivity.class)
                .putExtra(CounterActivity.KEY_TITLE, "Tiere")
                .putExtra(CounterActivity.KEY_UOM, "Stk");
        try (ActivityController<CounterActivity> controller =
                Robolectric.buildActivity(CounterActivity.class, intent).setup()) {
            CounterActivity activity = controller.get();
            TextView count = activity.findViewById(R.id.count);
            assertEquals("00", count.getText().toString());

            activity.findViewById(R.id.btn_plus).performClick();
            activity.findViewById(R.id.btn_plus).performClick();
            activity.findViewById(R.id.btn_minus).performClick();
            assertEquals("01", count.getText().toString());
            assertTrue(((TextView) activity.findViewById(R.id.details)).getText().toString()
                    .endsWith(" (-1) = 01 Stk\n"));

            activity.findViewById(R.id.btn_ok).performClick();
            ShadowActivity shadow = shadowOf(activity);
            assertEquals(Activity.RESULT_OK, shadow.getResultCode());
            assertEquals(1, shadow.getResultIntent().getIntExtra(CounterActivity.KEY_QUANTITY, -1));
        }
    }

    @Test
    public void checkedInIdsNameTheResourcesThatResDefines() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("layout/counter", res.getResourceTypeName(R.layout.counter) + "/"
                + res.getResourceEntryName(R.layout.counter));
        assertEquals("btn_plus", res.getResourceEntryName(R.id.btn_plus));
        assertEquals(res.getString(ch.torsatec.mdc.reporting.R.string.ok), res.getString(R.string.ok));
        assertEquals(ch.torsatec.mdc.provider.R.string.sync_label, ch.torsatec.mdc.reporting.R.string.sync_label);
    }
}
