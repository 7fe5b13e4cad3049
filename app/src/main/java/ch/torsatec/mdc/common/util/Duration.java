package ch.torsatec.mdc.common.util;

import java.util.Calendar;
import java.util.Date;

public final class Duration {

    private Duration() {
    }

    /** Age in days: calendar days from the birth date to today. */
    public static int age(Date birthDate) {
        return (int) daysBetween(birthDate, new Date());
    }

    /** Calendar days from begin to end, both days counted. */
    public static long daysBetweenInclusive(Date begin, Date end) {
        return daysBetween(begin, end) + 1;
    }

    private static long daysBetween(Date begin, Date end) {
        return Math.round((startOfDay(end) - startOfDay(begin)) / (24d * 60 * 60 * 1000));
    }

    private static long startOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
