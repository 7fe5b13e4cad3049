package net.welvobex.model.product1.cci;

/**
 * Collection of well-known product keys.
 */
public enum InvolvedRoleProduct {

    AUTO_AWL("auto-awl"),

    /** Alternate units of measure. */
    ALTERNATE_UOM("uom");

    /**
     * The lookup key; fromKey matches it exactly.
     */
    private final String key;

    private InvolvedRoleProduct(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    /**
     * Returns the constant for the given key.
     *
     * @param key a product key.
     * @return The constant that corresponds to the given key.
     * @throws IllegalArgumentException if key is unknown.
     */
    public static InvolvedRoleProduct fromKey(String key) throws IllegalArgumentException {
        for (InvolvedRoleProduct ck : InvolvedRoleProduct.values()) {
            if (ck.key.equals(key)) {
                return ck;
            }
        }
        throw new IllegalArgumentException("unknown key " + key);
    }

}
