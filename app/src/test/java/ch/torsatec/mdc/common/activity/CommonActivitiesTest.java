package ch.torsatec.mdc.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import ch.torsatec.mdc.common.R;
import ch.torsatec.mdc.common.keyboard.NumericKeyboard;

/** Each screen as a position's detail starts it: details, quantity and unit in, the result back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class CommonActivitiesTest {

    private static <T extends Activity> T start(Class<T> screen, String details, Object quantity, String uom) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("details", details)
                .putExtra("Uom", uom).putExtra("title", "Position 1");
        if (quantity instanceof Integer) {
            intent.putExtra("quantity", (Integer) quantity);
        } else {
            intent.putExtra("quantity", (Double) quantity);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent okResult(Activity screen) {
        screen.findViewById(R.id.btn_ok).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    /** Types on the screen's numeric keyboard, as a tap on each key. */
    private static void keys(Activity screen, String keys) {
        NumericKeyboard keyboard = ReflectionHelpers.getField(screen, "keyboard");
        for (char key : keys.toCharArray()) {
            keyboard.onPress(key);
            keyboard.onRelease(key);
        }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void counterGoesOnFromTheGivenCountAndLogsEachStep() {
        CounterActivity counter = start(CounterActivity.class, "01.03.26 08:00:00 (+1) = 05 Stk\n", 5, "Stk");
        counter.findViewById(R.id.btn_plus).performClick();
        counter.findViewById(R.id.btn_plus).performClick();
        counter.findViewById(R.id.btn_minus).performClick();

        Intent result = okResult(counter);
        assertEquals(6, result.getIntExtra(CounterActivity.KEY_QUANTITY, 0));
        String[] log = result.getStringExtra(CounterActivity.KEY_DETAILS).split("\n");
        assertEquals(4, log.length);
        assertTrue(log[3], log[3].endsWith(" (-1) = 06 Stk"));
    }

    @Test
    @Config(qualifiers = "de-rCH", instrumentedPackages = "ch.torsatec.mdc.common.activity") // its clock is the looper's
    public void stopWatchAddsTheTimedIntervalToTheGivenOnes() {
        StopWatchActivity watch = start(StopWatchActivity.class,
                "Start      Stop     Dauer\n08:00:00 - 08:30:00 30:00 min\nTotal               30:00 min\n", 30.0, "min");
        assertFalse(watch.findViewById(R.id.btn_ok).isEnabled());
        watch.findViewById(R.id.btn_start).performClick();
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        watch.findViewById(R.id.btn_stop).performClick();

        Intent result = okResult(watch);
        assertEquals(31.5, result.getDoubleExtra(StopWatchActivity.KEY_QUANTITY, 0), 1e-9);
        String[] table = result.getStringExtra(StopWatchActivity.KEY_DETAILS).split("\n");
        assertEquals("08:00:00 - 08:30:00 30:00 min", table[1]);
        assertTrue(table[2], table[2].endsWith(" 01:30 min"));
        assertEquals("Total               31:30 min", table[3]);
    }

    @Test
    public void stopWatchRoundsAnIntervalToWholeHoursAndMinutes() {
        StopWatchActivity watch = start(StopWatchActivity.class,
                "Start      Stop     Dauer\n08:00:00 - 08:59:45 00:60 h\n", 1.0, "h");
        assertEquals("08:00:00 - 08:59:45 01:00 h", watch.details.getText().toString().split("\n")[1]);
    }

    @Test
    public void summ1dAddsTheTypedRowToTheGivenOnes() {
        Summ1DActivity summ = start(Summ1DActivity.class, "Menge     Faktor\n3       x 2.5     = 7.5\nTotal               7.5 kg\n", 7.5, "kg");
        keys(summ, "4");   // the length field has the keypad's focus at once

        Intent result = okResult(summ);
        assertEquals(11.5, result.getDoubleExtra(Summ1DActivity.KEY_QUANTITY, 0), 1e-9);
        assertEquals("Menge     Faktor\n3       x 2.5     = 7.5\n4       x 1       = 4\nTotal               11.5 kg\n",
                result.getStringExtra(Summ1DActivity.KEY_DETAILS));
    }

    @Test
    public void summ1dShowsItsTypedRowsAgainAfterARotation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Summ1DActivity.class)
                .putExtra("details", "Menge     Faktor\n-3      x 2.5     = -7.5\nTotal               -7.5 kg\n")
                .putExtra("Uom", "kg").putExtra("title", "Position 1").putExtra("quantity", -7.5);
        ActivityController<Summ1DActivity> controller = Robolectric.buildActivity(Summ1DActivity.class, intent).setup();
        keys(controller.get(), "4");

        Summ1DActivity summ = controller.recreate().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("-3.5 kg", ((TextView) summ.findViewById(R.id.total)).getText().toString());
        assertEquals(-3.5, okResult(summ).getDoubleExtra(Summ1DActivity.KEY_QUANTITY, 0), 1e-9);
    }

    @Test
    public void summ2dMultipliesLengthWidthAndFactor() {
        Summ2DActivity summ = start(Summ2DActivity.class, null, 0.0, "m2");
        keys(summ, "2.5");
        summ.yEntry.performClick();
        keys(summ, "4");

        Intent result = okResult(summ);
        assertEquals(10.0, result.getDoubleExtra(Summ2DActivity.KEY_QUANTITY, 0), 1e-9);
        assertEquals("Länge     Breite    Faktor\n2.5     x 4       x 1       = 10\nTotal                         10 m2\n",
                result.getStringExtra(Summ2DActivity.KEY_DETAILS));
    }

    @Test
    public void htmlViewerShowsTheGivenPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlViewer.class)
                .putExtra(HtmlViewer.HTML_TEXT, "<ul><li>Standort</li></ul>");
        HtmlViewer viewer = Robolectric.buildActivity(HtmlViewer.class, intent).setup().get();
        ViewGroup content = viewer.findViewById(android.R.id.content);
        WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("<ul><li>Standort</li></ul>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
