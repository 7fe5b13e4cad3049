/*
 * Query over a location. The optional locationType and ofBusinessId and the numbers list each have
 * a presence or list predicate plus exists and for-all value predicates, while name gets a direct
 * string predicate.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The standard query.
 */
public interface LocationTQuery extends org.w3c.cci2.AnyTypePredicate {

	org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsLocationType();

	org.w3c.cci2.StringTypePredicate thereExistsNumbers();

	org.w3c.cci2.StringTypePredicate thereExistsOfBusinessId();

	org.w3c.cci2.OptionalFeaturePredicate locationType(
	);

	org.w3c.cci2.ComparableTypePredicate<Integer> forAllLocationType();

	org.w3c.cci2.StringTypePredicate name(
	);

	org.w3c.cci2.StringTypePredicate ean(
	);

	org.w3c.cci2.OptionalFeaturePredicate ofBusinessId(
	);

	org.w3c.cci2.MultivaluedFeaturePredicate numbers(
	);

	org.w3c.cci2.StringTypePredicate forAllNumbers();

	org.w3c.cci2.StringTypePredicate forAllOfBusinessId();

	org.w3c.cci2.StringTypeOrder orderByEan(
	);

	/**
	 * locationType is an Integer, so it sorts with SimpleTypeOrder, while the string features use
	 * StringTypeOrder.
	 */
	org.w3c.cci2.SimpleTypeOrder orderByLocationType(
	);

	org.w3c.cci2.StringTypeOrder orderByName(
	);

	org.w3c.cci2.StringTypeOrder orderByOfBusinessId(
	);

}
