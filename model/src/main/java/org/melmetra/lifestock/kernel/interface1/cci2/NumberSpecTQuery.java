/*
 * Query over a number specification: the mandatory format, prefix, numberType and scope get direct
 * predicates, either string or Integer comparisons, while the optional helpText and searchable get
 * presence predicates plus exists and for-all forms.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The standard query.
 */
public interface NumberSpecTQuery extends org.w3c.cci2.AnyTypePredicate {

	org.w3c.cci2.StringTypePredicate thereExistsHelpText();

	org.w3c.cci2.BooleanTypePredicate thereExistsSearchable();

	org.w3c.cci2.StringTypePredicate format(
	);

	org.w3c.cci2.OptionalFeaturePredicate helpText(
	);

	org.w3c.cci2.StringTypePredicate forAllHelpText();

	org.w3c.cci2.ComparableTypePredicate<Integer> numberType(
	);

	org.w3c.cci2.StringTypePredicate prefix(
	);

	org.w3c.cci2.ComparableTypePredicate<Integer> scope(
	);

	org.w3c.cci2.OptionalFeaturePredicate searchable(
	);

	org.w3c.cci2.BooleanTypePredicate forAllSearchable();

	org.w3c.cci2.StringTypeOrder orderByFormat(
	);

	org.w3c.cci2.StringTypeOrder orderByHelpText(
	);

	/**
	 * numberType and scope are int features, so they compare as Integer and sort with
	 * SimpleTypeOrder.
	 */
	org.w3c.cci2.SimpleTypeOrder orderByNumberType(
	);

	org.w3c.cci2.StringTypeOrder orderByPrefix(
	);

	org.w3c.cci2.SimpleTypeOrder orderByScope(
	);

	org.w3c.cci2.SimpleTypeOrder orderBySearchable(
	);

}
