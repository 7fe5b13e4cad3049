/*
 * Lists daily worktime rules, each with a short code and a rule name string. fromCode resolves a
 * stored code, and fromRuleName collects constants by exact name.
 */
package net.welvobex.base.codes;

import java.util.ArrayList;
import java.util.List;

//
// org:melmetra:lifestock:kernel:contract1:WorkingCondition:dailyWorktimeRule
//

public enum DailyWorktimeRule {

	NONE((short)0,"NoDailyWorktimeRule"),
	UZ25_OVER_8_5((short)100,"BrkDailyWorktimeRule"),
	/**
	 * BREAK (code 120) is declared before Z1_20_6 (code 110), so values() order differs from
	 * ascending code order.
	 */
	BREAK((short)120,"BreakRule"),
	Z1_20_6((short)110,"NupShiftRule");

	private DailyWorktimeRule(short code, String ruleName) {
		this.code = code;
		this.ruleName = ruleName != null ? new String(ruleName) : null;
	}

	/* CODE */

	private final short code;

	public short code() {
		return this.code;
	}

	/* CODE */

	public static DailyWorktimeRule fromCode(short code) throws IllegalArgumentException {
		// Example: (short)110 gives Z1_20_6; any code other than 0, 100, 110 or 120 throws
		// IllegalArgumentException.
		for(DailyWorktimeRule entry: DailyWorktimeRule.values()) {
			if(entry.code == code) {
				return entry;
			}
		}
		throw new IllegalArgumentException("unknown code " + Short.toString(code));
	}

	/* RULE_NAME */

	private final String ruleName;

	public String ruleName() {
		return this.ruleName;
	}

	/* RULE_NAME */

	public static List<DailyWorktimeRule> fromRuleName(String ruleName) {
		List<DailyWorktimeRule> result = new ArrayList<DailyWorktimeRule>();
		for(DailyWorktimeRule entry: DailyWorktimeRule.values()) {
			if(
				(ruleName == null) ^ (entry.ruleName == null)
			) continue;
			// The names are distinct, so a match yields a one-element list; for example,
			// "BreakRule" gives [BREAK]. A null argument gives an empty list, since no name is
			// null.
			if(ruleName != null && ruleName.compareTo(entry.ruleName) != 0) continue;
			result.add(entry);
		}
		return result;
	}

	public static String[] containerName() {
		return new String[]{
			"org:melmetra:lifestock:kernel:contract1:WorkingCondition:dailyWorktimeRule"
		};
	}

}
