/*
 * Query over an order's group assignment. groupId is mandatory and gets a plain string predicate;
 * breakFrom, breakUntil and sequenceNumber are optional, so each has a presence predicate plus
 * exists and for-all predicates typed to its value.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The standard query.
 */
public interface OrderGroupAssignmentTQuery extends org.w3c.cci2.AnyTypePredicate {

	/**
	 * The break dates compare as java.util.Date, and sequenceNumber compares as Integer.
	 */
	org.w3c.cci2.ComparableTypePredicate<java.util.Date> thereExistsBreakFrom();

	org.w3c.cci2.ComparableTypePredicate<java.util.Date> thereExistsBreakUntil();

	org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsSequenceNumber();

	org.w3c.cci2.OptionalFeaturePredicate breakFrom(
	);

	org.w3c.cci2.ComparableTypePredicate<java.util.Date> forAllBreakFrom();

	org.w3c.cci2.OptionalFeaturePredicate breakUntil(
	);

	org.w3c.cci2.ComparableTypePredicate<java.util.Date> forAllBreakUntil();

	org.w3c.cci2.StringTypePredicate groupId(
	);

	org.w3c.cci2.OptionalFeaturePredicate sequenceNumber(
	);

	org.w3c.cci2.ComparableTypePredicate<Integer> forAllSequenceNumber();

	org.w3c.cci2.SimpleTypeOrder orderByBreakFrom(
	);

	org.w3c.cci2.SimpleTypeOrder orderByBreakUntil(
	);

	org.w3c.cci2.StringTypeOrder orderByGroupId(
	);

	org.w3c.cci2.SimpleTypeOrder orderBySequenceNumber(
	);

}
