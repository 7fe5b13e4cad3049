package ch.torsatec.mdc.common.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ch.torsatec.mdc.common.R;

@RunWith(RobolectricTestRunner.class)
public class DateRangePickerTest {

    private static Date day(int d) {
        return new GregorianCalendar(2026, Calendar.MARCH, d).getTime();
    }

    /** Taps the day cell of the shown month that reads the given number. */
    private static void tap(View root, int dayOfMonth) {
        List<View> cells = new ArrayList<>();
        root.findViewsWithText((ArrayList<View>) (List<?>) cells, String.valueOf(dayOfMonth), View.FIND_VIEWS_WITH_TEXT);
        for (View cell : cells) {
            if (cell.getId() == R.id.calendar_day_text && cell.getAlpha() == 1f) {
                ((View) cell.getParent()).performClick();
                return;
            }
        }
        throw new AssertionError("no day " + dayOfMonth);
    }

    @Test
    public void tappedRangeComesBackInOrderOnOk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Date> picked = new ArrayList<>();
        DateRangePicker.show(activity, "Von", "Bis", day(10), true, day(20), true, (from, to) -> {
            picked.add(from);
            picked.add(to);
        });
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();

        tap(root, 12);
        tap(root, 5);
        TextView begin = root.findViewById(R.id.range_begin_label);
        assertEquals("Von: 3/5/26", begin.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(day(5), day(12)), picked);
    }
}
