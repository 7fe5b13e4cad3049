package net.welvobex.model.product1.cci;

/**
 * Collection of well-known product keys.
 */
public enum ExternalLinkProduct {

    /** Serial number. */
    SERIAL_NUMBER("S/N:");

    /**
     * The key includes the trailing colon ("S/N:").
     */
    private final String key;

    private ExternalLinkProduct(String key) {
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
    public static ExternalLinkProduct fromKey(String key) throws IllegalArgumentException {
        for (ExternalLinkProduct ck : ExternalLinkProduct.values()) {
            if (ck.key.equals(key)) {
                return ck;
            }
        }
        throw new IllegalArgumentException("unknown key " + key);
    }

}
