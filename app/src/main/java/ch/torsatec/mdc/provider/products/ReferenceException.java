/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package ch.torsatec.mdc.provider.products;

public class ReferenceException extends RuntimeException {
	public ReferenceException(String msg) {
		super(msg);
	}
}
