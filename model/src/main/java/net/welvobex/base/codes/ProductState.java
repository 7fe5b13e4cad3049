package net.welvobex.base.codes;

/**
 * Product states. IN_PREPARATION (code 3) is declared before NOT_ACTIVE (code 2), so from the
 * third constant on, ordinal and code differ.
 */
public enum ProductState {

	/**
     * State UNKNOWN
     * <p>
     * Description: (unknown)
     */
    UNKNOWN((short) 0),

    /**
     * State ACTIVE
     * <p>
     * Description: active
     */
    ACTIVE((short) 1),

    /**
     * State IN_PREPARATION
     * <p>
     * Description: in preparation
     */
    IN_PREPARATION((short) 3),

    /**
     * State NOT_ACTIVE
     * <p>
     * Description: not active
     */
    NOT_ACTIVE((short) 2),
    ;

    private final short code;

    private ProductState(short code) { this.code = code; }

    public short code() { return code; }

    public static ProductState fromCode(short code) throws IllegalArgumentException {
        for(ProductState state : values()) if(state.code == code) return state;
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }
    
    /**
     * Both attribute names share this code set. A new array is built on every call.
     */
    public static String[] containerName() {
        return new String[] {
        		"org:melmetra:kernel:product1:AbstractProduct:productState",
        		"org:melmetra:lifestock:kernel:product1:ClassifiedProduct:productState"
        };
    }

}
