/*
 * Query over media data; the byte[] content gets only a generic AnyTypePredicate and a
 * SimpleTypeOrder, while mediaId, mimeType and name get string predicates and orders.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The standard query.
 */
public interface MediaTQuery extends org.w3c.cci2.AnyTypePredicate {

	org.w3c.cci2.AnyTypePredicate content(
	);

	org.w3c.cci2.StringTypePredicate mediaId(
	);

	org.w3c.cci2.StringTypePredicate mimeType(
	);

	org.w3c.cci2.StringTypePredicate name(
	);

	org.w3c.cci2.SimpleTypeOrder orderByContent(
	);

	org.w3c.cci2.StringTypeOrder orderByMediaId(
	);

	org.w3c.cci2.StringTypeOrder orderByMimeType(
	);

	org.w3c.cci2.StringTypeOrder orderByName(
	);

}
