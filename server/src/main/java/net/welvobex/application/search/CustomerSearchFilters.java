package net.welvobex.application.search;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import net.welvobex.model.admin1.cci.WelvobexConfig;

import org.melmetra.kernel.account1.cci2.AccountQuery;

/**
 * Filters of the customer search.
 */
public final class CustomerSearchFilters {

	private CustomerSearchFilters() {
	}

	/**
	 * Splits the name at blanks and keeps each account whose full name contains every token,
	 * ignoring case. Tokens that are configured as stop words (ignoring case) are left out, so
	 * "Meier AG" with the stop word "ag" matches on "Meier" alone.
	 */
	public static void applyNameTokenFilter(final AccountQuery query, final WelvobexConfig config, final String name) {
		final Set<String> stopWords = config.getAccountSearchStopWords();
		for (final String token : name.trim().split("\\s+")) {
			if (token.isEmpty() || containsIgnoreCase(stopWords, token)) {
				continue;
			}
			query.thereExistsFullName().like("(?i).*" + Pattern.quote(token) + ".*");
		}
	}

	private static boolean containsIgnoreCase(final Set<String> words, final String token) {
		final String lower = token.toLowerCase(Locale.ROOT);
		for (final String word : words) {
			if (word.trim().toLowerCase(Locale.ROOT).equals(lower)) {
				return true;
			}
		}
		return false;
	}

}
