package ch.torsatec.mdc.common.scannerApi;

/**
 * A single driver event can deliver several barcodes at once.
 */
public interface IDriverCallback {
    /**
     * Called whenever a barcode has been read.
     *
     * @param barcodes the barcodes information
     */
    void onBarcodeRead(Barcode[] barcodes);
}
