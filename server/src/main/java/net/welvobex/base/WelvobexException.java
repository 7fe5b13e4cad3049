package net.welvobex.base;

import org.openmdx.kernel.exception.BasicException;

/**
 * Inspects the openMDX exception stacks that the application's exceptions travel in.
 */
public final class WelvobexException {

	private WelvobexException() {
	}

	/**
	 * Tells whether any entry of the exception stack of the given throwable (its own entry and
	 * those of its causes) carries the given exception code, whatever its domain.
	 */
	public static boolean contains(final Throwable throwable, final int exceptionCode) {
		final BasicException stack = BasicException.toExceptionStack(throwable);
		if (stack != null) {
			for (final BasicException entry : stack.getExceptionStack()) {
				if (entry.getExceptionCode() == exceptionCode) {
					return true;
				}
			}
		}
		return false;
	}

}
