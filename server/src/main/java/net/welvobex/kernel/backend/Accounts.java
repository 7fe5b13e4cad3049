package net.welvobex.kernel.backend;

import java.util.regex.Pattern;

/**
 * Rules for account data.
 */
public final class Accounts {

	private Accounts() {
	}

	/**
	 * An IBAN as stored, without spaces: country code, two check digits, then 11 to 30 letters or
	 * digits (for example CH9300762011623852957).
	 */
	public static final Pattern IBAN_NUMBER_PATTERN = Pattern.compile("[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}");

}
