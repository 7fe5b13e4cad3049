package net.welvobex.base.codes;

/**
 * Relationship type codes shared by the three attributes listed in containerName(). Codes lie
 * between 1005 and 1025 but are declared out of numeric order, so store code(), never ordinal().
 */
public enum ProductClassRelation {

	/**
     * Relationship type CATALOG_BASKET_BELONGS_TO
     * <p>
     * Description: Warenkorb gehört zu
     */
    CATALOG_BASKET_BELONGS_TO((short) 1025),

    /**
     * Relationship type BREED_OF_MOTHER
     * <p>
     * Description: Rasse von Mutter
     */
    BREED_OF_MOTHER((short) 1010),

    /**
     * Relationship type BREED_OF_FATHER
     * <p>
     * Description: Rasse von Vater
     */
    BREED_OF_FATHER((short) 1005),

    /**
     * Relationship type SUPERCLASS
     * <p>
     * Description: Obergruppe
     */
    SUPERCLASS((short) 1020),
    ;

    private final short code;

    private ProductClassRelation(short code) { this.code = code; }

    public short code() { return code; }

    /**
     * Codes must stay unique; with a duplicate, the first declared constant would always win.
     */
    public static ProductClassRelation fromCode(short code) throws IllegalArgumentException {
        for(ProductClassRelation state : values()) if(state.code == code) return state;
        throw new IllegalArgumentException("unknown code " + Short.toString(code));
    }

    public static String[] containerName() {
        return new String[] {
        		"org:melmetra:lifestock:kernel:product1:ClassifiedProduct:relationshipType",
        		"org:melmetra:kernel:product1:ProductClassificationRelationship:relationshipType",
        		"org:melmetra:lifestock:kernel:product1:ProductClassificationRelationshipFrom:relationshipType"
        		};
    }
    
}
