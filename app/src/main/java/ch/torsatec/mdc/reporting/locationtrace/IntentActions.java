package ch.torsatec.mdc.reporting.locationtrace;

/**
 * Names must equal the intent action strings, because the location service resolves them with
 * valueOf.
 */
public enum IntentActions {
    START,
    STOP,
    BEGIN_TIMEOUT
}
