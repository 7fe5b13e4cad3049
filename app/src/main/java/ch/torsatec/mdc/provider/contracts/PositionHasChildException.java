package ch.torsatec.mdc.provider.contracts;

/**
 * Thrown by Contracts.delete when a position to delete still has a closed child position. It is
 * unchecked, so it passes through ContentResolver.delete to the caller.
 */
public class PositionHasChildException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PositionHasChildException() {
		super("position has closed child positions");
	}
}
