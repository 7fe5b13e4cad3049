package net.welvobex.base.codes;

/**
 * Related-product relationship types. Codes are sparse (1000 to 1050) and not in declaration
 * order, so store code(), never ordinal() or position in values().
 */
public enum ProductRelation {

	/**
     * Relationship type FROM_LITTER
     * <p>
     * Description: Aus Wurf
     */
    FROM_LITTER((short) 1006),

    /**
     * Relationship type SELECTION
     * <p>
     * Description: Auswahlartikel
     */
    SELECTION((short) 1015),

    /**
     * Relationship type COMPONENT
     * <p>
     * Description: Bestandteil von
     */
    COMPONENT((short) 1025),

    /**
     * Relationship type MOTHER
     * <p>
     * Description: Mutter, Muttertier
     */
    MOTHER((short) 1005),

    /**
     * Relationship type PRICE_GROUP
     * <p>
     * Description: Preisgruppe
     */
    PRICE_GROUP((short) 1022),

    /**
     * Relationship type TYPE
     * <p>
     * Description: Typ
     */
    TYPE((short) 1020),

    /**
     * Relationship type FATHER
     * <p>
     * Description: Vater, Vatertier
     */
    FATHER((short) 1000),

    /**
     * Relationship type PREDECESSOR_DISCOUNT
     * <p>
     * Description: Vorstufenrabatt
     */
    PREDECESSOR_DISCOUNT((short) 1050),
    
    /**
     * Relationship type ADDITIONAL_POSITION_MOBILE
     * <p>
     * Description: Zusatzposition Handy
     */
    ADDITIONAL_POSITION_MOBILE((short) 1010),

    /**
     * Relationship type ADDITIONAL_POSITION_WEB
     * <p>
     * Description: Zusatzposition Web
     */
    ADDITIONAL_POSITION_WEB((short) 1011)
    
    
    ;

    private final short code;

    private ProductRelation(short code) { this.code = code; }

    public short code() { return code; }

    /**
     * Scans all ten constants in declaration order, and the first equal code wins, so codes must
     * stay unique. Unknown codes such as 1001 throw IllegalArgumentException.
     */
    public static ProductRelation fromCode(short code) throws IllegalArgumentException {
        for(ProductRelation state : values()) if(state.code == code) return state;
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }

    public static String[] containerName() {
        return new String[] {"org:melmetra:kernel:product1:RelatedProduct:relationshipType"};
    }

}
