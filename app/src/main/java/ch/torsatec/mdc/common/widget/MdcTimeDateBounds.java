/*
 * Keeps a picked calendar value inside optional minimum and maximum instants and derives the hour
 * and minute limits that apply on a given day. MdcTime calls clampInPlace after each picker step,
 * so date and time choices stay within its configured bounds.
 */
package ch.torsatec.mdc.common.widget;

import java.util.Calendar;
import java.util.Date;

final class MdcTimeDateBounds {

    private MdcTimeDateBounds() {
    }

    /**
     * Works on a clone and skips a null bound; because the minimum is applied first, a minimum
     * later than the maximum ends at the maximum.
     */
    static Calendar clamped(Calendar selected, Date minimum, Date maximum) {
        Calendar bounded = (Calendar) selected.clone();
        if (minimum != null && bounded.getTime().before(minimum)) {
            bounded.setTime(minimum);
        }
        if (maximum != null && bounded.getTime().after(maximum)) {
            bounded.setTime(maximum);
        }
        return bounded;
    }

    /**
     * Copies only the clamped instant back, so the caller's own calendar object is updated.
     */
    static void clampInPlace(Calendar selected, Date minimum, Date maximum) {
        Calendar bounded = clamped(selected, minimum, maximum);
        selected.setTime(bounded.getTime());
    }

    /**
     * A minimum at 14:30 on the selected day gives 14; any other day gives 0.
     */
    static int minimumHour(Date selectedDate, Date minimum) {
        return minimum != null && sameDay(selectedDate, minimum) ? field(minimum, Calendar.HOUR_OF_DAY) : 0;
    }

    static int maximumHour(Date selectedDate, Date maximum) {
        return maximum != null && sameDay(selectedDate, maximum) ? field(maximum, Calendar.HOUR_OF_DAY) : 23;
    }

    /**
     * The minute limit applies only in the bound's hour: a minimum of 14:30 gives 30 for hour 14
     * and 0 for hour 15.
     */
    static int minimumMinute(Date selectedDate, int selectedHour, Date minimum) {
        if (minimum != null && sameDay(selectedDate, minimum) && selectedHour == field(minimum, Calendar.HOUR_OF_DAY)) {
            return field(minimum, Calendar.MINUTE);
        }
        return 0;
    }

    static int maximumMinute(Date selectedDate, int selectedHour, Date maximum) {
        if (maximum != null && sameDay(selectedDate, maximum) && selectedHour == field(maximum, Calendar.HOUR_OF_DAY)) {
            return field(maximum, Calendar.MINUTE);
        }
        return 59;
    }

    /**
     * Days match when year and day-of-year agree in the default time zone.
     */
    private static boolean sameDay(Date first, Date second) {
        Calendar firstCal = startOfDay(first);
        Calendar secondCal = startOfDay(second);
        return firstCal.get(Calendar.YEAR) == secondCal.get(Calendar.YEAR)
                && firstCal.get(Calendar.DAY_OF_YEAR) == secondCal.get(Calendar.DAY_OF_YEAR);
    }

    private static Calendar startOfDay(Date value) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static int field(Date value, int calendarField) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(value);
        return calendar.get(calendarField);
    }
}
