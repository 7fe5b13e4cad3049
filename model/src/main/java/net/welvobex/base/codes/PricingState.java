package net.welvobex.base.codes;

/**
 * A state is identified by its code, not its ordinal: declaration order 0, 20, 100, 10 is not code
 * order.
 */
public enum PricingState {

	/**
     * State NA
     * <p>
     * Description: n/a
     */
    NA((short) 0),

    /**
     * State OK
     * <p>
     * Description: ok
     */
    OK((short) 20),

    /**
     * State USER_ENTERED
     * <p>
     * Description: user entered
     */
    USER_ENTERED((short) 100),

    /**
     * State DIRTY
     * <p>
     * Description: dirty
     */
    DIRTY((short) 10),
    ;

    private final short code;

    private PricingState(short code) { this.code = code; }

    public short code() { return code; }

    /**
     * Unknown codes throw instead of returning null.
     */
    public static PricingState fromCode(short code) throws IllegalArgumentException {
        for(PricingState state : values()) if(state.code == code) return state;
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }

    public static String[] containerName() {
        return new String[] {"org:melmetra:kernel:contract1:SalesContractPosition:pricingState"};
    }
    
}
