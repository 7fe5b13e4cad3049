/*
 * Query over a keyword list: the keywords list has list, exists and for-all string predicates, and
 * only the mandatory name can be ordered.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The standard query.
 */
public interface KeywordListTQuery extends org.w3c.cci2.AnyTypePredicate {

	org.w3c.cci2.StringTypePredicate thereExistsKeywords();

	org.w3c.cci2.MultivaluedFeaturePredicate keywords(
	);

	org.w3c.cci2.StringTypePredicate forAllKeywords();

	org.w3c.cci2.StringTypePredicate name(
	);

	org.w3c.cci2.StringTypeOrder orderByName(
	);

}
