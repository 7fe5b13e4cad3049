package ch.torsatec.mdc.common.scannerApi;

/**
 * Barcode types
 */
public enum Symbology {

    /**
     * The order of these constants is part of the parcel format, because Barcode sends the
     * ordinal. Adding or reordering constants breaks exchange between builds that differ.
     */
    CODE39(10),
    EAN13(20),
    EAN128(30),
    DATA_MATRIX(40),
    QR(50),
    RFID_FDX(500),
    RFID_UHF(550),
    /**
     * Used, e.g. by driver and clients to handle undetected symbology
     */
    UNKNOWN(0);

    private short code;

    Symbology(int code) {
        // Codes are stored as short, so values above 32767 would wrap.
        this.code = (short) code;
    }

    public short toNumberPrefixType() {
        return code;
    }

    /**
     * Only optical barcode types are included; the RFID types and UNKNOWN are left out. A new
     * array is returned on each call, so callers may modify it.
     */
    public static Symbology[] REAL_BC() {
        return new Symbology[]{CODE39, EAN13, EAN128, DATA_MATRIX, QR};
    }
}
