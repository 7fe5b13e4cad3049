/*
 * Gives each note type a short code and decodes codes back to types; containerName names a single
 * attribute.
 */
package net.welvobex.base.codes;

public enum NoteType {
	
	WORKTIME((short) 110),
	EPILOG_TRANSFERABLE((short) 30),
	EPILOG_DELIVERY((short) 81),
	EPILOG_REMINDER((short) 91),
	EPILOG_NOT_TRANSFERABLE((short) 40),
	GROUP_TEXT((short) 45),
	PROLOG_TRANSFERABLE((short) 10),
	PROLOG_DELIVERY((short) 80),
	PROLOG_REMINDER((short) 90),
	PROLOG_NOT_TRANSFERABLE((short) 20),
	INVOICE_MAIL((short) 82),
	KEYWORDS((short) 100),
	ACTIVITY_BOILERPLATE((short) 60),
	CONTRACT_DESCRIPTION_TEMPLATE((short) 50),
	MAIL_REPORT((short) 122),
	MAIL_ORDER((short) 124),
	MAIL_QUOTE((short) 126),
	MAIL_DISPO((short) 128),
	CUSTOMER_WARNING((short) 200),
	/**
	 * OTHER carries code 0, so fromCode((short) 0) resolves to OTHER rather than throwing.
	 */
	OTHER((short) 0);
	
	private final short code;
	
    NoteType(short code) {
        this.code = code;
    }
    
    public short code() {
        return this.code;
    }
    
    /**
     * Constants are not in code order (WORKTIME 110 precedes EPILOG_TRANSFERABLE 30), so the
     * method scans all twenty values(). An unlisted code such as 1 throws.
     */
    public static NoteType fromCode(short code) throws IllegalArgumentException {
        for(NoteType e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    
	    
    public static String[] containerName() {
    	return new String[]{"org:melmetra:kernel:generic:Note:userCode0"};
    }

	
}
