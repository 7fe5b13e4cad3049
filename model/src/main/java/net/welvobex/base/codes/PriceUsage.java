/*
 * Price usages with short codes, a lookup from code to constant and the qualified names listed for
 * the enum.
 */
package net.welvobex.base.codes;

public enum PriceUsage {
	PURCHASE((short) 200),
	RENT((short) 300),
	SALE((short) 100);

	private final short code;
	
    PriceUsage(short code) {
        this.code = code;
    }
    
    public short code() {
        return this.code;
    }

    /**
     * SALE holds the smallest code, 100, yet is declared last. fromCode((short) 300) returns RENT,
     * and any value other than 100, 200 or 300 throws.
     */
    public static PriceUsage fromCode(short code) throws IllegalArgumentException {
        for(PriceUsage e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    	    
    public static String[] containerName() {
    	return new String[]{
    		"org:melmetra:kernel:product1:AbstractPriceLevel:priceUsage", 
    		"usageproductbaseprice", 
    		"org:melmetra:kernel:product1:AbstractProductPrice:usage", 
    		"org:melmetra:lifestock:kernel:contract1:AcoContractType:priceUsage"
    		};
    }
	
}
