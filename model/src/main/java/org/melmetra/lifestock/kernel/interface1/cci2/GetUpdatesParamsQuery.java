/*
 * Query over the four mandatory getUpdates parameters: each feature yields a predicate typed to
 * its value, string or comparable, plus an order, which is StringTypeOrder only for feedId.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The standard query.
 */
public interface GetUpdatesParamsQuery extends org.w3c.cci2.AnyTypePredicate {

	org.w3c.cci2.StringTypePredicate feedId(
	);

	org.w3c.cci2.ComparableTypePredicate<Integer> lastGeneration(
	);

	org.w3c.cci2.ComparableTypePredicate<java.util.Date> lastSyncTime(
	);

	org.w3c.cci2.ComparableTypePredicate<Integer> sequenceNumber(
	);

	org.w3c.cci2.StringTypeOrder orderByFeedId(
	);

	org.w3c.cci2.SimpleTypeOrder orderByLastGeneration(
	);

	org.w3c.cci2.SimpleTypeOrder orderByLastSyncTime(
	);

	org.w3c.cci2.SimpleTypeOrder orderBySequenceNumber(
	);

}
