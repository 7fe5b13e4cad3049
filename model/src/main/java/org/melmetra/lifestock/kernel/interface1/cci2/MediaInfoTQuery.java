/*
 * Query over media information: the optional flags isDetails and isTimeDetails each have a
 * presence predicate plus exists and for-all boolean predicates, while mediaId, mimeType and name
 * take string predicates directly.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The standard query.
 */
public interface MediaInfoTQuery extends org.w3c.cci2.AnyTypePredicate {

	org.w3c.cci2.BooleanTypePredicate thereExistsIsDetails();

	org.w3c.cci2.BooleanTypePredicate thereExistsIsTimeDetails();

	org.w3c.cci2.OptionalFeaturePredicate isDetails(
	);

	org.w3c.cci2.BooleanTypePredicate forAllIsDetails();

	org.w3c.cci2.OptionalFeaturePredicate isTimeDetails(
	);

	org.w3c.cci2.BooleanTypePredicate forAllIsTimeDetails();

	org.w3c.cci2.StringTypePredicate mediaId(
	);

	org.w3c.cci2.StringTypePredicate mimeType(
	);

	org.w3c.cci2.StringTypePredicate name(
	);

	/**
	 * The boolean flags sort with SimpleTypeOrder and the three strings with StringTypeOrder.
	 */
	org.w3c.cci2.SimpleTypeOrder orderByIsDetails(
	);

	org.w3c.cci2.SimpleTypeOrder orderByIsTimeDetails(
	);

	org.w3c.cci2.StringTypeOrder orderByMediaId(
	);

	org.w3c.cci2.StringTypeOrder orderByMimeType(
	);

	org.w3c.cci2.StringTypeOrder orderByName(
	);

}
