/*
 * Gives each member role a short code and an isContact flag, resolves a code to its role and
 * selects roles by flag. fromCode yields one role or throws. fromIsContact builds a new list on
 * each call, which is empty when nothing matches.
 */
package net.welvobex.base.codes;

import java.util.ArrayList;
import java.util.List;

public enum MemberRole {
	CONTACT_PERSON((short) 10218, "true"),
	ORDER_OBSERVER((short) 10222, "true"),
	ORDER_SUPPORT((short) 10223, "false"),
	CEO((short) 10202, "true"),
	WIFE((short) 10206, "true"),
	BRANCH((short) 10310, "false"),
	GROUP_OWNER((short) 10322, "false"),
	GROUP_MEMBER((short) 10323, "false"),
	EMPLOYEE((short) 10208, "true"),
	CANDIDATE_DUPLICATE((short) 10324, "false"),
	INVOICE_RECEIPT((short) 10216, "false"),
	EBILLING_CONTACT((short) 10220, "true"),
	DEPUTY((short) 10204, "true"),
	DEBITOR((short) 10217, "false");
	
	private final short code;

    /**
     * The flag is stored as a Boolean, so a role could carry no value, though every role declared
     * here sets one.
     */
    private final Boolean isContact;
	
    MemberRole(short code, String isContact) {
        this.code = code;
        this.isContact = (isContact != null) ? Boolean.valueOf(isContact) : null;
    }
    
    public short code() {
        return this.code;
    }
    
    public static MemberRole fromCode(short code) throws IllegalArgumentException {
        for(MemberRole e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    
    public Boolean isContact() {
        return this.isContact;
    }

    public static List<MemberRole> fromIsContact(Boolean isContact) {
    	List<MemberRole> selectedEntries = new ArrayList<MemberRole>();
    	// The fourteen roles split seven and seven. fromIsContact(true) returns CONTACT_PERSON,
    	// ORDER_OBSERVER, CEO, WIFE, EMPLOYEE, EBILLING_CONTACT and DEPUTY, while
    	// fromIsContact(null) returns an empty list.
    	for (MemberRole entry: values()) {
			// null only matches entries without a value
			if (!(isContact == null ^ entry.isContact == null)
					&& (isContact == null || isContact.compareTo(entry.isContact) == 0)
					) selectedEntries.add(entry);
		}
    	return selectedEntries;
    }	    

    public static String[] containerName() {
    	return new String[]{
    		"org:melmetra:kernel:account1:AccountMembership:memberRole", 
    		"org:melmetra:kernel:account1:Member:memberRole"
    		};
    }    	    
}
