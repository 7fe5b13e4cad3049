/*
 * Checked exception for a scanner that cannot be reached, as thrown by IScannerDriver.reconnect
 * when connecting again fails.
 */
package ch.torsatec.mdc.common.scannerApi;

/**
 * Throw this exception if scanner is not available.
 */
public class ScannerNotAvailableException extends Exception {
    public ScannerNotAvailableException(String message) {
        super(message);
    }
    public ScannerNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public ScannerNotAvailableException(Throwable cause) {
        super(cause);
    }
}
