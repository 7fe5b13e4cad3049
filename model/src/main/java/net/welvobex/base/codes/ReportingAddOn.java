/*
 * Maps the two reporting add-ons, taking a picture and drawing a sketch, to stored short codes 1
 * and 2, with fromCode turning a stored code back into its constant.
 */
package net.welvobex.base.codes;

public enum ReportingAddOn {

	/**
     * Reporting add-on TAKE_PICTURE
     * <p>
     * Description: Bild machen
     */
    TAKE_PICTURE((short) 1),

    /**
     * Reporting add-on DRAW_SKETCH
     * <p>
     * Description: Skizze zeichnen
     */
    DRAW_SKETCH((short) 2),
    ;

    private final short code;

    private ReportingAddOn(short code) { this.code = code; }

    public short code() { return code; }

    /**
     * Code 2 resolves to DRAW_SKETCH; 0 or any other undeclared code throws
     * IllegalArgumentException, so a zero value has no constant here.
     */
    public static ReportingAddOn fromCode(short code) throws IllegalArgumentException {
        for(ReportingAddOn state : values()) if(state.code == code) return state;
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }

    public static String[] containerName() {
        return new String[] { "org:melmetra:lifestock:kernel:contract1:DeliveryAdviceCreator:addOn" };
    }
    
}
