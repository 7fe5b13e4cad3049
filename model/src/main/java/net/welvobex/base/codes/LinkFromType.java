/*
 * Gives each link kind a short code, decodes a stored code back to its constant and returns a list
 * of qualified attribute names for the enum.
 */
package net.welvobex.base.codes;

public enum LinkFromType {
	CREATED_FROM_PARTIAL((short) 90),
	EXPENSE((short) 96),
	SCHEDULED_AS((short) 80),
	CREATED_FROM_NONRECURRING((short) 98),
	CREATED_FROM_RECURRING((short) 94),
	LEADS_TO((short) 86),
	CREATED_FROM_QUOTE((short) 88),
	SUCCESSOR((short) 84),
	REPORT((short) 82),
	ADDITIONAL_EXPENSE((short) 92),
	LOAD_DESTINATION((short) 78);
	
	private final short code;

    LinkFromType(short code) {
        this.code = code;
    }
    
    public short code() {
        return this.code;
    }
    
    /**
     * Constants are declared out of code order, so the lookup is a linear scan over values()
     * rather than an index. An unlisted value such as 91 raises IllegalArgumentException("unknown
     * code 91").
     */
    public static LinkFromType fromCode(short code) throws IllegalArgumentException {
        for(LinkFromType e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    	    

    /**
     * A new array is built on each call, so a caller that changes its copy affects no other
     * caller.
     */
    public static String[] containerName() {
    	return new String[]{
    		"org:melmetra:kernel:contract1:ContractLinkFrom:linkType", 
    		"org:melmetra:lifestock:kernel:contract1:SalesOrderCreator:deliveryAdviceCharging", 
    		"org:melmetra:lifestock:kernel:contract1:ScheduledOrderCreator:deliveryAdviceCharging", 
    		"org:melmetra:lifestock:kernel:contract1:ScheduledOrder:defaultDeliveryAdviceCharging", 
    		"org:melmetra:lifestock:kernel:contract1:AcoSalesOrder:defaultDeliveryAdviceCharging"
    		};
    }
}
