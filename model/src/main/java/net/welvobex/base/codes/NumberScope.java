/*
 * Number scopes with short codes, decoded by fromCode; NA holds code 0.
 */
package net.welvobex.base.codes;

public enum NumberScope {
	NA((short) 0),
	SYSTEM((short) 10),
	ACCOUNT_GLOBAL((short) 100),
	ACCOUNT_PRIV_EXCLUSIVE((short) 110),
	ACCOUNT_PRIV_PER_GROUP((short) 120),
	PRODUCT_GLOBAL((short) 200),
	PRODUCT_PRIV((short) 210),
	BUILDING_GLOBAL((short) 300);
	
	private final short code;

    NumberScope(short code) {
        this.code = code;
    }
    
    public short code() {
        return this.code;
    }
    
    /**
     * Codes rise with declaration order here, from NA 0 to BUILDING_GLOBAL 300. The lookup does
     * not depend on that order, and it throws for any value outside the eight codes.
     */
    public static NumberScope fromCode(short code) throws IllegalArgumentException {
        for(NumberScope e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    	    

    public static String[] containerName() {
    	return new String[]{
    		"org:melmetra:lifestock:kernel:admin1:NumberSpec:scope"
    		};
    }
}
