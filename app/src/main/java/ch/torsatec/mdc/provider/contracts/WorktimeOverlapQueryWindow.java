package ch.torsatec.mdc.provider.contracts;

import ch.torsatec.mdc.common.DateHelper;

import java.util.Date;

/** Query window around the day of a given time, widened by one day on each side to catch overlapping work times. */
final class WorktimeOverlapQueryWindow {
    private WorktimeOverlapQueryWindow() { }

    /**
     * Start of the day of timeMillis minus DateHelper.ONE_DAY.
     */
    static long start(long timeMillis) {
        return DateHelper.bod(new Date(timeMillis)).getTime() - DateHelper.ONE_DAY;
    }

    /**
     * Start of that same day plus DateHelper.ONE_DAY.
     */
    static long end(long timeMillis) {
        return DateHelper.bod(new Date(timeMillis)).getTime() + DateHelper.ONE_DAY;
    }
}
