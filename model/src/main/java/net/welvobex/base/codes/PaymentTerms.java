/*
 * Gives each payment term a short code and an Integer payment period, and selects terms by either.
 * Codes are unique, so fromCode returns one term or throws. Several terms can share a period, and
 * fromPaymentPeriod returns all of them in declaration order.
 */
package net.welvobex.base.codes;

import java.util.ArrayList;
import java.util.List;

public enum PaymentTerms {
	CASH((short) 230, "0"),
	CREDIT_CARD((short) 232, "0"),
	TWINT((short) 233, "0"),
	IMMEDIATELY((short) 231, "0"),
	DAYS5((short) 205, "5"),
	DAYS10((short) 210, "10"),
	DAYS14((short) 212, "14"),
	DAYS20((short) 215, "20"),
	DAYS30((short) 220, "30"),
	DAYS45((short) 222, "45"),
	DAYS60((short) 225, "60"),
	DAYS90((short) 226, "90"),
	DAYS120((short) 236, "120"),
	DAYS180((short) 227, "180"),
	DAYS270((short) 228, "270"),
	PREPAYMENT((short) 235, "0"),
	SUPPRESSED90((short) 237, "90"),
	/**
	 * UNKNOWN is the only term with a null period, which is why paymentPeriod() can return null.
	 */
	UNKNOWN((short) 0, null);
	
	private final short code;

    private final Integer paymentPeriod;
	
    PaymentTerms(short code, String paymentPeriod) {
        this.code = code;
        this.paymentPeriod = (paymentPeriod != null) ? Integer.valueOf(paymentPeriod) : null;
    }
    
    public short code() {
        return this.code;
    }
    
    public static PaymentTerms fromCode(short code) throws IllegalArgumentException {
        for(PaymentTerms e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    
    public Integer paymentPeriod() {
        return this.paymentPeriod;
    }

    public static List<PaymentTerms> fromPaymentPeriod(Integer paymentPeriod) {
    	List<PaymentTerms> selectedEntries = new ArrayList<PaymentTerms>();
    	// fromPaymentPeriod(0) returns CASH, CREDIT_CARD, TWINT, IMMEDIATELY and PREPAYMENT, and
    	// fromPaymentPeriod(90) returns DAYS90 and SUPPRESSED90. fromPaymentPeriod(null) returns
    	// only UNKNOWN, and fromPaymentPeriod(7) returns an empty list.
    	for (PaymentTerms entry: values()) {
			// null only matches entries without a value
			if (!(paymentPeriod == null ^ entry.paymentPeriod == null)
					&& (paymentPeriod == null || paymentPeriod.compareTo(entry.paymentPeriod) == 0)
					) selectedEntries.add(entry);
		}
    	return selectedEntries;
    }	    

    public static String[] containerName() {
    	return new String[]{
    		"org:melmetra:lifestock:kernel:contract1:CreateInvoice:paymentTerms", 
    		"org:melmetra:kernel:contract1:SalesContractCreator:paymentTerms", 
    		"org:melmetra:kernel:depot1:DepotReference:userCode4", 
    		"org:melmetra:kernel:contract1:SalesContract:paymentTerms"
    		};
    }
	
}
