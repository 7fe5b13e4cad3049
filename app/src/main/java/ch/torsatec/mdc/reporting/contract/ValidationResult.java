package ch.torsatec.mdc.reporting.contract;

import ch.torsatec.mdc.reporting.position.Validation;

/**
 * Outcome of a contract validation: the same immutable valid flag and message as a position's
 * {@link Validation.Result}, read through accessors.
 */
public class ValidationResult extends Validation.Result {

    public ValidationResult(boolean isValid, StringBuilder message) {
        super(isValid, message);
    }

    public boolean isValid() {
        return isValid;
    }

    public String getMessage() {
        return message;
    }
}
