package net.welvobex.model.product1.cci;

/**
 * Alternate ACO Number Scheme
 * 
 * AlternateNumberSchema Typesafe Enumeration
 * 
 * Each constant carries the prefix of its alternate number schema.
 * 
 */
public enum AlternateNumberSchema {

    // European Article Number
    EAN("ean:"),
    PRIVATE_EAN("pean:"),
    SUISAG_PIG_EAN("suisagEan:"),
    SUISAG_PIG_QR("suisagQr:"),
    TOPIGS_PIG_QR("topigQr:"),
    GRANOVIT_MACHINE("pksa-av:"),
    SINGLE_PIG_RFID("aniRfid:");

    private final String schema;

    private AlternateNumberSchema(String schema) {
        this.schema = schema;
    }

    /**
     * Returns the prefix with its trailing colon, for example "ean:" for EAN. All the prefixes
     * shown here differ from each other.
     */
    public String schema() {
        return schema;
    }
}
