/*
 * Pairs each print-detail level with a short code and a transferable flag, and looks levels up by
 * code or by flag. Each transferable level's code is its counterpart's code plus 2, for example
 * GROUPS_ONLY 10 and GROUPS_ONLY_TRANSFERABLE 12.
 */
package net.welvobex.base.codes;

import java.util.ArrayList;
import java.util.List;

public enum LevelOfPrintedDetails {
	GROUPS_ONLY((short) 10, "false"),
	GROUPS_ONLY_TRANSFERABLE((short) 12, "true"),
	NO_POSITION_PRICES((short) 20, "false"),
	NO_POSITION_PRICES_TRANSFERABLE((short) 22, "true"),
	NORMAL((short) 0, "false");
	
	private final short code;

    private final Boolean transferable;
	
    LevelOfPrintedDetails(short code, String transferable) {
        this.code = code;
        // Boolean.valueOf yields true only for "true", ignoring case, so any other text becomes
        // false rather than failing.
        this.transferable = (transferable != null) ? Boolean.valueOf(transferable) : null;
    }
    
    public short code() {
        return this.code;
    }
    
    public static LevelOfPrintedDetails fromCode(short code) throws IllegalArgumentException {
        for(LevelOfPrintedDetails e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    
    public Boolean transferable() {
        return this.transferable;
    }

    public static List<LevelOfPrintedDetails> fromTransferable(Boolean transferable) {
    	List<LevelOfPrintedDetails> selectedEntries = new ArrayList<LevelOfPrintedDetails>();
    	// Every level has a non-null flag, so fromTransferable(null) returns an empty list.
    	// fromTransferable(true) returns GROUPS_ONLY_TRANSFERABLE and
    	// NO_POSITION_PRICES_TRANSFERABLE, in declaration order.
    	for (LevelOfPrintedDetails entry: values()) {
			// null only matches entries without a value
			if (!(transferable == null ^ entry.transferable == null)
					&& (transferable == null || transferable.compareTo(entry.transferable) == 0)
					) selectedEntries.add(entry);
		}
    	return selectedEntries;
    }	    

    public static String[] containerName() {
    	return new String[]{
    		"org:melmetra:lifestock:kernel:contract1:AcoSalesContractCreator:levelOfPrintedDetails", 
    		"org:melmetra:lifestock:kernel:contract1:AcoSalesContract:levelOfPrintedDetails"
    		};
    }
}
