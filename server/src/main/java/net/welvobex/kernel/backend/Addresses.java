package net.welvobex.kernel.backend;

/**
 * Rules for address data.
 */
public final class Addresses {

	private Addresses() {
	}

	/**
	 * The full phone number as shown to a person: trimmed, with each run of blanks reduced to one
	 * space, for example "+41  44 123 45 67 " gives "+41 44 123 45 67".
	 */
	public static String phoneNumberToDisplay(final String phoneNumberFull) {
		return phoneNumberFull == null ? null : phoneNumberFull.trim().replaceAll("\\s+", " ");
	}

}
