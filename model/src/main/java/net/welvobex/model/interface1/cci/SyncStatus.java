package net.welvobex.model.interface1.cci;

/**
 * Status of a synchronisation run.
 */
public enum SyncStatus {

    // Success, more data remains to be processed
    OK_WITH_MORE,
    // Success
    OK,
    // Synchronisation has to be restarted later
    MUST_RESTART,
    // Server side error
    SERVER_ERROR

}
