/*
 * Number encodings with short codes and a lookup from code to constant; UNDEFINED holds code 0.
 */
package net.welvobex.base.codes;

public enum NumberType {
	UNDEFINED((short) 0),
	CODE_39((short) 10),
	EAN_13((short) 20),
	GS1_128((short) 30),
	DATA_MATRIX((short) 40),
	QR_CODE((short) 50),
	RFID_FDX((short) 500),
	RFID_UHF((short) 550);
	
	private final short code;

    NumberType(short code) {
        this.code = code;
    }
    
    public short code() {
        return this.code;
    }
    
    /**
     * The largest code, 550, fits in a short, so the cast in each constant loses nothing. Any
     * unlisted value throws IllegalArgumentException.
     */
    public static NumberType fromCode(short code) throws IllegalArgumentException {
        for(NumberType e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    	    

    public static String[] containerName() {
    	return new String[]{
    		"org:melmetra:lifestock:kernel:admin1:NumberSpec:numberType"
    		};
    }
	
}
