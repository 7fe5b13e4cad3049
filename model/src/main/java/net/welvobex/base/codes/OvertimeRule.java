/*
 * Ties each overtime rule to a short code and a rule name, and finds rules by either. fromCode
 * returns one rule or throws. fromRuleName returns a list that is empty when the name is unknown.
 */
package net.welvobex.base.codes;

import java.util.ArrayList;
import java.util.List;

public enum OvertimeRule {
	DAY100((short) 30, "Overtime100WholeDay"),
	NIGHT25_20TO6((short) 10, "Overtime25From20To06"),
	NIGHT25_22TO5((short) 7, "Overtime25From22To05"),
	NIGHT25_22TO6((short) 8, "Overtime25From22To06"),
	DAY25((short) 15, "Overtime25WholeDay"),	
	NIGHT50_22TO6((short) 12, "Overtime50From22To06"),
	DAY25_22T06((short) 16, "Overtime50From22To06Else25"),
	DAY50((short) 20, "Overtime50WholeDay"),
	DAY50_23T06((short) 22, "Overtime75From23To06Else50"),
	NO_OVERTIME((short) 0, "NoOvertimeRule");
	
	private final short code;

    /**
     * This field is non-null for every constant declared here, so fromRuleName(null) yields an
     * empty list.
     */
    private final String ruleName;
	
    OvertimeRule(short code, String ruleName) {
        this.code = code;
        this.ruleName = (ruleName != null) ? new String(ruleName) : null;
    }
    
    public short code() {
        return this.code;
    }
    
    public static OvertimeRule fromCode(short code) throws IllegalArgumentException {
        for(OvertimeRule e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    
    public String ruleName() {
        return this.ruleName;
    }

    public static List<OvertimeRule> fromRuleName(String ruleName) {
    	List<OvertimeRule> selectedEntries = new ArrayList<OvertimeRule>();
    	// String.compareTo is an exact, case-sensitive match, and all ten names differ, so at most
    	// one rule is returned. fromRuleName("Overtime50WholeDay") gives [DAY50], while
    	// "overtime50wholeday" gives an empty list.
    	for (OvertimeRule entry: values()) {
			// null only matches entries without a value
			if (!(ruleName == null ^ entry.ruleName == null)
					&& (ruleName == null || ruleName.compareTo(entry.ruleName) == 0)
					) selectedEntries.add(entry);
		}
    	return selectedEntries;
    }	    

    public static String[] containerName() {
    	return new String[]{
    		"org:melmetra:lifestock:kernel:activity1:AcoWorkingDay:overtimeRule"
    		};
    }

}
