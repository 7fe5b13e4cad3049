/*
 * Maps each recurrence setting to a stored short code plus a recurring flag, a period length and a
 * time unit. fromCode resolves one constant by exact code, while fromRecurring, fromPeriod and
 * fromUnit each filter every constant by one attribute and return matches in declaration order,
 * not code order; containerName lists the model attributes holding these codes.
 */
package net.welvobex.base.codes;

import java.util.ArrayList;
import java.util.List;

public enum RecurringPeriodicity {

	/**
	 * Periodicity ONE_OFF
	 * <p>
	 * Description: one off
	 */
	ONE_OFF((short) 0, "false", null, "MONTHS"),

	/**
	 * Periodicity TWO_YEARS
	 * <p>
	 * Description: 2 years
	 */
	TWO_YEARS((short) 120, "true", "24", "MONTHS"),

	/**
	 * Periodicity HALF_YEAR
	 * <p>
	 * Description: halb-jährlich
	 */
	HALF_YEAR((short) 102, "true", "6", "MONTHS"),

	/**
	 * Periodicity ANNUALLY
	 * <p>
	 * Description: jährlich
	 */
	ANNUALLY((short) 101, "true", "12", "MONTHS"),

	/**
	 * Periodicity MONTHLY
	 * <p>
	 * Description: monatlich
	 */
	MONTHLY((short) 112, "true", "1", "MONTHS"),

	/**
	 * Periodicity QUARTERLY
	 * <p>
	 * Description: quarterly
	 */
	QUARTERLY((short) 104, "true", "3", "MONTHS"),

	/**
	 * Periodicity TWO_MONTHS
	 * <p>
	 * Description: zweimonatlich
	 */
	TWO_MONTHS((short) 111, "true", "2", "MONTHS"),

	/**
	 * Periodicity FOUR_MONTHS
	 * <p>
	 * Description: four months
	 */
	FOUR_MONTHS((short) 113, "true", "4", "MONTHS"),

	/**
	 * Periodicity WEEKLY
	 * <p>
	 * Description: weekly
	 */
	WEEKLY((short) 130, "true", "1", "WEEKS"),

	/**
	 * Periodicity TWO_WEEKLY
	 * <p>
	 * Description: two weekly
	 */
	TWO_WEEKLY((short) 131, "true", "2", "WEEKS"),
	;

	private final short code;
	private final Boolean recurring;
	private final Integer period;
	private final String unit;

	/**
	 * Attributes arrive as strings and are parsed once here: "false" becomes Boolean.FALSE, "24"
	 * becomes 24, and a null period, as for ONE_OFF, stays null instead of reaching
	 * Integer.valueOf.
	 */
	private RecurringPeriodicity(short code, String recurring, String period, String unit) { 
		this.code = code;
		this.recurring = recurring != null ? Boolean.valueOf(recurring) : null;
		this.period = period != null ? Integer.valueOf(period) : null;
		this.unit = unit != null ? new String(unit) : null;
	}

	public short code() { return code; }

	/**
	 * Scans all constants in order; code 112 yields MONTHLY, while an undeclared code such as 5
	 * throws IllegalArgumentException instead of returning null.
	 */
	public static RecurringPeriodicity fromCode(short code) throws IllegalArgumentException {
		for(RecurringPeriodicity state : values()) if(state.code == code) return state;
		throw new IllegalArgumentException("unknown code " + Short.toString(code));
	}

	public Boolean recurring() { return recurring; }

	public static List<RecurringPeriodicity> fromRecurring(Boolean recurring) {
		List<RecurringPeriodicity> filteredValues = new ArrayList<RecurringPeriodicity>();
		for(RecurringPeriodicity state : values()) {
			// Skipping entries where exactly one side is null keeps compareTo from ever receiving
			// null and makes a null argument match only null-valued entries; no constant here has
			// a null recurring flag, so fromRecurring(null) returns an empty list.
			if((recurring == null) != (state.recurring == null)) continue;
			if((recurring == null) || recurring.compareTo(state.recurring) == 0) filteredValues.add(state);
		}
		return filteredValues;
	}

	public Integer period() { return period; }

	/**
	 * Period is matched without regard to unit, so fromPeriod(1) returns both MONTHLY and WEEKLY,
	 * and fromPeriod(null) returns only ONE_OFF.
	 */
	public static List<RecurringPeriodicity> fromPeriod(Integer period) {
		List<RecurringPeriodicity> filteredValues = new ArrayList<RecurringPeriodicity>();
		for(RecurringPeriodicity state : values()) {
			if((period == null) != (state.period == null)) continue;
			if((period == null) || period.compareTo(state.period) == 0) filteredValues.add(state);
		}
		return filteredValues;
	}

	public String unit() { return unit; }

	/**
	 * Matching is exact and case-sensitive through String.compareTo, so "WEEKS" yields WEEKLY and
	 * TWO_WEEKLY but "weeks" yields an empty list.
	 */
	public static List<RecurringPeriodicity> fromUnit(String unit) {
		List<RecurringPeriodicity> filteredValues = new ArrayList<RecurringPeriodicity>();
		for(RecurringPeriodicity state : values()) {
			if((unit == null) != (state.unit == null)) continue;
			if((unit == null) || unit.compareTo(state.unit) == 0) filteredValues.add(state);
		}
		return filteredValues;
	}

	public static String[] containerName() {
		return new String[] {
				"org:melmetra:lifestock:kernel:contract1:AcoSalesOrder:recurringDispoPeriodicity",
				"org:melmetra:lifestock:kernel:contract1:SalesOrderCreator:recurringInvoicePeriodicity",
				"org:melmetra:lifestock:kernel:contract1:AcoSalesOrder:recurringInvoicePeriodicity"
		};
	}

}
