/*
 * Four need levels with codes 0 to 3, decoded by fromCode, which throws IllegalArgumentException
 * for any other value such as 4.
 */
package net.welvobex.base.codes;

public enum Need {
	REQUIRED((short) 0),
	OPTIONAL((short) 1),
	HIDDEN((short) 2),
	READONLY((short) 3);
	
	private final short code;

    Need(short code) {
        this.code = code;
    }
    
    public short code() {
        return this.code;
    }
    
    /**
     * Scans values() in declaration order. Because codes 0 to 3 are distinct, exactly one constant
     * matches each of them.
     */
    public static Need fromCode(short code) throws IllegalArgumentException {
        for(Need e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    	    
    public static String[] containerName() {
    	return new String[]{
    			"org:melmetra:lifestock:kernel:product1:AbstractCustomField:needLoad", 
    			"org:melmetra:lifestock:kernel:product1:AbstractCustomField:need", 
    			"org:melmetra:lifestock:kernel:product1:AbstractCustomField:needUnload"
    		};
    }
}
