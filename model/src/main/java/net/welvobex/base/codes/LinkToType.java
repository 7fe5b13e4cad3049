/*
 * Gives each link kind a short code, turns a code back into its constant and lists the qualified
 * attribute names for the enum.
 */
package net.welvobex.base.codes;

public enum LinkToType {
	ORIGINATES_FROM_PARTIAL((short) 10),
	COST_UNIT((short) 4),
	BASED_ON_ORDER((short) 20),
	RELATED_TO((short) 12),
	AS_SCHEDULED((short) 18),
	ORIGINATES_FROM_QUOTE((short) 14),
	OVERHEADS((short) 8),
	LOAD_ORIGIN((short) 22),
	ORIGINATES_FROM_NONRECURRING((short) 2),
	ORIGINATES_FROM_RECURRING((short) 6),
	ANTECESSOR((short) 16);
	
	private final short code;

    LinkToType(short code) {
        this.code = code;
    }
    
    public short code() {
        return this.code;
    }
    
    /**
     * The codes are the even numbers from 2 to 22 with no repeats, so at most one constant
     * matches. fromCode((short) 12) returns RELATED_TO, and an odd value such as 13 throws.
     */
    public static LinkToType fromCode(short code) throws IllegalArgumentException {
        for(LinkToType e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    	    

    public static String[] containerName() {
    	return new String[]{
    		"org:melmetra:kernel:contract1:ContractLinkTo:linkType", 
    		"org:melmetra:lifestock:kernel:contract1:AcoContractType:basedOnLinkType"
    		};
    }
}
