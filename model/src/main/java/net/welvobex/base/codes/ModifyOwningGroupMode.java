/*
 * Two modes, LOCAL and RECURSIVE, with short codes 0 and 1. fromCode maps a stored code back to
 * its mode, and containerName lists the parameter attribute names for the enum.
 */
package net.welvobex.base.codes;

public enum ModifyOwningGroupMode {
	LOCAL((short) 0),
	RECURSIVE((short) 1);
	
	private final short code;

    ModifyOwningGroupMode(short code) {
        this.code = code;
    }
    
    public short code() {
        return this.code;
    }
    
    /**
     * Each code here equals the constant's ordinal(), but the lookup reads the code field.
     * Reordering the constants would therefore not change which code decodes to which mode.
     */
    public static ModifyOwningGroupMode fromCode(short code) throws IllegalArgumentException {
        for(ModifyOwningGroupMode e : values()) {
            if(e.code == code) return e;
        }
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    	    
    public static String[] containerName() {
    	return new String[]{
    		"mode", 
    		"org:melmetra:kernel:base:RemoveAllOwningGroupParams:mode", 
    		"org:melmetra:kernel:base:ModifyOwningGroupParams:mode", 
    		"org:melmetra:kernel:base:SetOwningUserParams:mode", 
    		"org:melmetra:kernel:base:SetAccessLevelParams:mode", 
    		"org:melmetra:kernel:generic:EnableDisableCrxObjectParams:mode", 
    		"org:melmetra:kernel:base:SetAccessRightsParams:mode"
    		};
    }
    
}
