package ch.torsatec.mdc.provider;

import android.net.Uri;

/**
 * Content provider authorities and account type.
 *
 */
public final class ProviderAuthorities {

    public static final String FILES = "ch.torsatec.mdc.files";

    public static final String CONTACTS = "ch.torsatec.content.contact";

    public static final String CONTRACTS = "ch.torsatec.content.contract";

    public static final String PRODUCTS = "ch.torsatec.content.product";

    public static final String CONFIGURATION = "ch.torsatec.content.config";

	public static final String ACCOUNT_TYPE = "ch.torsatec.account";

	private ProviderAuthorities() {
	}

	/**
	 * Builds a content URI for the given authority and path.
	 */
	public static Uri contentUri(String authority, String path) {
		return Uri.parse("content://" + authority + "/" + path);
	}
}
