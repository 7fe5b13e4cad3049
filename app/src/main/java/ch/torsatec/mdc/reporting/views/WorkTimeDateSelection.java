/*
 * Decides whether date-and-time entry applies to work-time fields and computes net working hours
 * from a start, an end and a break. Date-and-time entry applies only when every given work-date
 * field has type DATETIME and the config entry "hasDateTimeSelection" holds Boolean.TRUE.
 */
package ch.torsatec.mdc.reporting.views;

import ch.torsatec.mdc.provider.tasks.ConfigData;
import ch.torsatec.mdc.provider.tasks.ConfigSet;

import java.util.Date;

import net.welvobex.model.interface1.cci.DataType;

public final class WorkTimeDateSelection {

	public static final double MAX_NET_HOURS = 24.0d;
	static final String CONFIG_TYPE = "hasDateTimeSelection";
	private static final long MILLIS_PER_HOUR = 3600000;

	private WorkTimeDateSelection() {
	}

	/**
	 * Returns false for a null set, an empty argument list or any null field, before the config is
	 * read.
	 */
	public static boolean isEnabled(ConfigSet set, ConfigData... workDates) {
		if (set == null || workDates == null || workDates.length == 0) {
			return false;
		}
		DataType[] types = new DataType[workDates.length];
		for (int i = 0; i < workDates.length; i++) {
			ConfigData workDate = workDates[i];
			if (workDate == null) {
				return false;
			}
			types[i] = workDate.getDataType();
		}
		ConfigData config = set.getWithType(CONFIG_TYPE);
		return isEnabled(types, config != null ? config.getValue() : null);
	}

	/**
	 * Only Boolean.TRUE enables it; a String "true" does not.
	 */
	static boolean isEnabled(DataType[] workDateTypes, Object configValue) {
		if (workDateTypes == null || workDateTypes.length == 0
				|| !Boolean.TRUE.equals(configValue)) {
			return false;
		}
		for (DataType type : workDateTypes) {
			if (type != DataType.DATETIME) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Break minutes are turned into hours and the result is clamped at zero. For example, 08:00 to
	 * 17:30 with a 30-minute break gives 9.5 − 0.5 = 9.0. An end not after the start gives 0.
	 */
	public static double netHours(Date startTime, Date endTime, Integer breakTimeMinutes) {
		if (startTime == null || endTime == null || !endTime.after(startTime)) {
			return 0.0d;
		}
		double grossHours = (endTime.getTime() - startTime.getTime()) / (double) MILLIS_PER_HOUR;
		double breakHours = breakTimeMinutes != null ? breakTimeMinutes.intValue() / 60.0d : 0.0d;
		return Math.max(0.0d, grossHours - breakHours);
	}

	/**
	 * The limit is strict: exactly 24 net hours does not exceed it.
	 */
	public static boolean exceedsMaximumNetHours(Date startTime, Date endTime, Integer breakTimeMinutes) {
		return netHours(startTime, endTime, breakTimeMinutes) > MAX_NET_HOURS;
	}
}
