/*
 * Kinds of price level with codes from 100 to 600 in steps of 100, decoded back by fromCode.
 */
package net.welvobex.base.codes;

public enum PriceLevelKind {	
	BUSINESS_WIDE((short) 200),
	CUSTOMER_SPECIFIC((short) 300),
	GLOBAL((short) 100),
	TRANSPORTATION((short) 400),
	ORDER_BASED((short) 500),
	MARGIN_CALCULATION((short) 600);
	
	private final short code;
	
    PriceLevelKind(short code) {
        this.code = code;
    }
    
    public short code() {
        return this.code;
    }

    /**
     * GLOBAL, with code 100, is declared third, so the lookup scans all of values().
     * fromCode((short) 700) throws.
     */
    public static PriceLevelKind fromCode(short code) throws IllegalArgumentException {
        for(PriceLevelKind e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    	    
    public static String[] containerName() {
    	return new String[] {
    			"org:melmetra:lifestock:kernel:product1:AcoPriceLevel:kind"};
    }
	
	
}
