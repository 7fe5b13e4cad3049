/*
 * Query over a getUpdates result. Each list feature has three entry points: a
 * MultivaluedFeaturePredicate on the list itself, and thereExists and forAll variants that return
 * the element type's own query, such as AccountTQuery, so conditions can reach the features of
 * listed accounts, orders or products. The optional nextSequenceNumber has the same three forms
 * with Integer predicates, while the mandatory isNewGeneration and status get plain predicates.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The standard query.
 */
public interface GetUpdatesResultQuery extends org.w3c.cci2.AnyTypePredicate {

	org.melmetra.lifestock.kernel.interface1.cci2.AccountTQuery thereExistsAccounts();

	org.melmetra.lifestock.kernel.interface1.cci2.LocationTQuery thereExistsLocations();

	/**
	 * nextSequenceNumber holds at most one value, so its exists and for-all forms return Integer
	 * predicates rather than an element query.
	 */
	org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsNextSequenceNumber();

	org.melmetra.lifestock.kernel.interface1.cci2.OrderGroupTQuery thereExistsOrderGroups();

	org.melmetra.lifestock.kernel.interface1.cci2.OrderTQuery thereExistsOrders();

	org.melmetra.lifestock.kernel.interface1.cci2.ProductFilterTQuery thereExistsProductFilters();

	org.melmetra.lifestock.kernel.interface1.cci2.ProductTQuery thereExistsProducts();

	org.w3c.cci2.MultivaluedFeaturePredicate accounts(
	);

	org.melmetra.lifestock.kernel.interface1.cci2.AccountTQuery forAllAccounts();

	org.w3c.cci2.MultivaluedFeaturePredicate locations(
	);

	org.melmetra.lifestock.kernel.interface1.cci2.LocationTQuery forAllLocations();

	org.w3c.cci2.OptionalFeaturePredicate nextSequenceNumber(
	);

	org.w3c.cci2.ComparableTypePredicate<Integer> forAllNextSequenceNumber();

	org.w3c.cci2.MultivaluedFeaturePredicate orderGroups(
	);

	org.melmetra.lifestock.kernel.interface1.cci2.OrderGroupTQuery forAllOrderGroups();

	org.w3c.cci2.MultivaluedFeaturePredicate orders(
	);

	org.melmetra.lifestock.kernel.interface1.cci2.OrderTQuery forAllOrders();

	org.w3c.cci2.MultivaluedFeaturePredicate productFilters(
	);

	org.melmetra.lifestock.kernel.interface1.cci2.ProductFilterTQuery forAllProductFilters();

	org.w3c.cci2.MultivaluedFeaturePredicate products(
	);

	org.melmetra.lifestock.kernel.interface1.cci2.ProductTQuery forAllProducts();

	org.w3c.cci2.BooleanTypePredicate isNewGeneration(
	);

	org.w3c.cci2.ComparableTypePredicate<Integer> status(
	);

	/**
	 * Ordering exists only for the three single-valued features; the lists have no orderBy method.
	 */
	org.w3c.cci2.SimpleTypeOrder orderByIsNewGeneration(
	);

	org.w3c.cci2.SimpleTypeOrder orderByNextSequenceNumber(
	);

	org.w3c.cci2.SimpleTypeOrder orderByStatus(
	);

}
