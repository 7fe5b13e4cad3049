package ch.torsatec.mdc.reporting.views;

import java.util.Calendar;
import java.util.Date;

/**
 * Date-time bounds of the work-time pickers, from midnight of the reference day. Work ends on the
 * reference day; it may start on the day before, as a night shift does.
 */
final class WorkTimeDateTimes {

	private WorkTimeDateTimes() {
	}

	/** 00:00 of the day before the reference day. */
	static Date minimumStartDateTime(Date referenceDate) {
		return add(referenceDate, Calendar.DAY_OF_YEAR, -1);
	}

	/** 23:58 of the reference day, one minute before the latest end. */
	static Date maximumStartDateTime(Date referenceDate) {
		return add(maximumEndDateTime(referenceDate), Calendar.MINUTE, -1);
	}

	/** One minute after the start, but not before 00:00 of the reference day. */
	static Date minimumEndDateTime(Date referenceDate, Date start) {
		if (start == null) {
			return referenceDate;
		}
		Date afterStart = add(start, Calendar.MINUTE, 1);
		return afterStart.before(referenceDate) ? referenceDate : afterStart;
	}

	/** 23:59 of the reference day. */
	static Date maximumEndDateTime(Date referenceDate) {
		return add(add(referenceDate, Calendar.DAY_OF_YEAR, 1), Calendar.MINUTE, -1);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(field, amount);
		return cal.getTime();
	}
}
