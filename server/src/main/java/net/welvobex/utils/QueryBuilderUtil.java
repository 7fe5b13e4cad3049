package net.welvobex.utils;

import java.util.Arrays;

import org.melmetra.kernel.account1.cci2.AccountQuery;
import org.openmdx.base.naming.Path;

/**
 * Adds common conditions to queries.
 */
public final class QueryBuilderUtil {

	private QueryBuilderUtil() {
	}

	/**
	 * Restricts the accounts to the members of any of the given groups. No group gives no account.
	 */
	public static void addGroupMembershipClause(final AccountQuery query, final Path[] groupIds) {
		query.thereExistsAccountMembership().thereExistsAccountFrom().elementOf(Arrays.asList(groupIds));
	}

}
