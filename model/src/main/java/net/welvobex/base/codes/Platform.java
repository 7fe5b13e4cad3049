/*
 * Two platforms, MOBILE with code 10 and WEB with code 20, decoded by fromCode.
 */
package net.welvobex.base.codes;

public enum Platform {
	MOBILE((short) 10),
	WEB((short) 20);
	
	private final short code;

    Platform(short code) {
        this.code = code;
    }
    
    public short code() {
        return this.code;
    }
    
    /**
     * Any other code, 15 for example, throws IllegalArgumentException("unknown code 15").
     */
    public static Platform fromCode(short code) throws IllegalArgumentException {
        for(Platform e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    	    

    /**
     * Returns a fresh one-element array on each call.
     */
    public static String[] containerName() {
    	return new String[]{
    		"org:melmetra:lifestock:kernel:product1:AbstractCustomField:platform"
    		};
    }
}
