package ch.torsatec.mdc.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MdcEditTextTest {

    private static MdcEditText field() {
        return new MdcEditText(RuntimeEnvironment.getApplication());
    }

    private static String type(MdcEditText field, String... keys) {
        for (String key : keys) {
            field.appendInput(key);
        }
        return field.getText().toString();
    }

    @Test
    public void maskAndPatternGateTypedInput() {
        MdcEditText masked = field();
        masked.setInputMask("00.00");
        assertEquals("12.3", type(masked, "1", "2", "3"));
        assertFalse(masked.appendInput("x"));
        assertEquals("12.34", type(masked, "4"));
        assertFalse("mask exhausted", masked.appendInput("5"));
        assertEquals("12.34", masked.getText().toString());

        MdcEditText decimal = field();
        decimal.setInputPattern("\\d{0,3}(\\.\\d{0,2})?");
        assertEquals("12.5", type(decimal, "1", "2", ".", "5"));
        assertFalse(decimal.appendInput("."));
        assertEquals("12.50", type(decimal, "0"));
        assertFalse("third decimal", decimal.appendInput("1"));
    }

    @Test
    public void backspaceAndSignKeepANumber() {
        MdcEditText f = field();
        type(f, "3.5");
        f.backspace();
        assertEquals("dangling separator goes too", "3", f.getText().toString());
        f.togleSign();
        assertEquals("no sign while the minimum is 0", "3", f.getText().toString());

        f.enableIncrementer(-10, null);
        f.togleSign();
        assertEquals("-3", f.getText().toString());
        f.backspace();
        assertEquals("", f.getText().toString());
        f.togleSign();
        assertEquals("", f.getText().toString());
    }

    @Test
    @Config(instrumentedPackages = "ch.torsatec.mdc.common.widget") // its clock is the looper's
    public void listenerHearsOnceAfterTypingStops() {
        MdcEditText f = field();
        List<CharSequence> heard = new ArrayList<>();
        f.setOnTextChangedListener((view, text) -> heard.add(text.toString()));
        type(f, "4");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        type(f, "2");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue("the first edit's update was overtaken", heard.isEmpty());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(List.of("42"), heard);
    }

    @Test
    @Config(instrumentedPackages = "ch.torsatec.mdc.common.widget")
    public void holdingStepsTheValueUpToItsBound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MdcEditText f = new MdcEditText(activity);
        activity.setContentView(f);
        f.enableIncrementer(0, 5);
        f.setAppFocus(true);
        type(f, "3");
        f.startIncrementing(false);
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        f.stopIncrementing();
        assertEquals("a short tap leaves the value", "3", f.getText().toString());

        f.startIncrementing(false);
        ShadowLooper.idleMainLooper(2600, TimeUnit.MILLISECONDS);
        f.stopIncrementing();
        assertEquals("5", f.getText().toString());
    }

    @Test
    public void timeFieldReadsHoursAndMinutesOnItsDate() {
        MdcTime time = new MdcTime(RuntimeEnvironment.getApplication());
        time.setDate(new GregorianCalendar(2026, Calendar.MARCH, 2, 17, 45).getTime());
        assertNull(time.getTime());
        type(time, "8", ".", "3");
        assertEquals("8:3", time.getText().toString());
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 2, 8, 30).getTime(), time.getTime());

        time.setDateTimePickerMode(true);
        assertFalse(time.appendInput("1"));
        time.setTime(new GregorianCalendar(2026, Calendar.MARCH, 5, 6, 7).getTime());
        assertEquals("05.03.26 06:07", time.getText().toString());
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 5, 6, 7).getTime(), time.getTime());
    }
}
