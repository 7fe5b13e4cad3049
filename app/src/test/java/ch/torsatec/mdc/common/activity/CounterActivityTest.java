package ch.torsatec.mdc.common.activity;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import ch.torsatec.mdc.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CounterActivityTest {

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
