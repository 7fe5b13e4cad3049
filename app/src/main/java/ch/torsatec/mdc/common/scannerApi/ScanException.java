package ch.torsatec.mdc.common.scannerApi;

/**
 * Throw this exception if scan could not be started in the driver.
 */
public class ScanException extends Exception {
    /**
     * Carries a message only.
     */
    public ScanException(String message) {
        super(message);
    }
    /**
     * Keeps the underlying driver failure as the cause.
     */
    public ScanException(String message, Throwable cause) {
        super(message, cause);
    }
    public ScanException(Throwable cause) {
        super(cause);
    }
}
