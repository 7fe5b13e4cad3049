/*
 * Maps the two resource roles to stored short codes, 10 for primary and 30 for supporter, and
 * resolves codes back through fromCode.
 */
package net.welvobex.base.codes;

public enum ResourceRole {

	/**
     * Role SUPPORTER
     * <p>
     * Description: supporter
     */
    SUPPORTER((short) 30),

    /**
     * Role PRIMARY
     * <p>
     * Description: primary
     */
    PRIMARY((short) 10),
    ;

    private final short code;

    private ResourceRole(short code) { this.code = code; }

    public short code() { return code; }

    /**
     * Lookup is by exact code, so declaration order does not matter; code 20, lying between the
     * two declared codes, throws IllegalArgumentException.
     */
    public static ResourceRole fromCode(short code) throws IllegalArgumentException {
        for(ResourceRole state : values()) if(state.code == code) return state;
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }

    public static String[] containerName() {
        return new String[] {"org:melmetra:lifestock:kernel:contract1:ResourceAssignmentDispo:resourceRole"};
    }
    
}
