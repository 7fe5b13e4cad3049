package ch.torsatec.mdc.common.scannerApi;

/**
 * Mode of scanning
 */
public enum ScanMode {
    /**
     * Standard mode
     */
    DEFAULT,
    /**
     * Mode for reading multiple barcodes
     */
    MULTIPLE
}
