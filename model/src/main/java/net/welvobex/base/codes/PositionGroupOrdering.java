/*
 * Three orderings with short codes, decoded by fromCode; NOT_DEFINED holds code 0.
 */
package net.welvobex.base.codes;

public enum PositionGroupOrdering {
	DELIVERIES_FIRST((short) 200),
	DELIVERIES_LAST((short) 100),
	NOT_DEFINED((short) 0);
	
	private final short code;

	PositionGroupOrdering(short code) {
        this.code = code;
    }
    
    public short code() {
        return this.code;
    }
    
    /**
     * Declaration order is not code order (200, 100, 0), which the linear scan ignores.
     * fromCode((short) 100) returns DELIVERIES_LAST, and an unlisted code throws.
     */
    public static PositionGroupOrdering fromCode(short code) throws IllegalArgumentException {
        for(PositionGroupOrdering e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    	    

    public static String[] containerName() {
    	return new String[]{
    		"org:melmetra:lifestock:kernel:contract1:AcoSalesContractCreator:positionGroupOrdering", 
    		"org:melmetra:lifestock:kernel:contract1:AcoSalesContract:positionGroupOrdering"
    		};
    }
	
}
