/*
 * Query over an order position. The three BigDecimal amounts, minQuantity, maxQuantity and
 * quantity, are optional, and each has a presence predicate plus exists and for-all comparisons;
 * name, positionId and productId are mandatory strings with direct predicates.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The standard query.
 */
public interface OrderPositionTQuery extends org.w3c.cci2.AnyTypePredicate {

	/**
	 * These forms return BigDecimal comparisons on the value of each optional amount.
	 */
	org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsMaxQuantity();

	org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsMinQuantity();

	org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsQuantity();

	org.w3c.cci2.OptionalFeaturePredicate maxQuantity(
	);

	org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllMaxQuantity();

	org.w3c.cci2.OptionalFeaturePredicate minQuantity(
	);

	org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllMinQuantity();

	org.w3c.cci2.StringTypePredicate name(
	);

	org.w3c.cci2.StringTypePredicate positionId(
	);

	org.w3c.cci2.StringTypePredicate productId(
	);

	org.w3c.cci2.OptionalFeaturePredicate quantity(
	);

	org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllQuantity();

	/**
	 * All six features can be ordered: the amounts with SimpleTypeOrder and the strings with
	 * StringTypeOrder.
	 */
	org.w3c.cci2.SimpleTypeOrder orderByMaxQuantity(
	);

	org.w3c.cci2.SimpleTypeOrder orderByMinQuantity(
	);

	org.w3c.cci2.StringTypeOrder orderByName(
	);

	org.w3c.cci2.StringTypeOrder orderByPositionId(
	);

	org.w3c.cci2.StringTypeOrder orderByProductId(
	);

	org.w3c.cci2.SimpleTypeOrder orderByQuantity(
	);

}
