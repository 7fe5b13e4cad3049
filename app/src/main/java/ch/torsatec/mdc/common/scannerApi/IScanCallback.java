package ch.torsatec.mdc.common.scannerApi;

/**
 * Each call carries exactly one barcode.
 */
public interface IScanCallback {
    /**
     * Called whenever a barcode data string has been read
     *
     * @param barcode the barcode information
     */
    void onBarcodeRead(Barcode barcode);
}
