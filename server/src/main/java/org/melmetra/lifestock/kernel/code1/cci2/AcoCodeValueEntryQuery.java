package org.melmetra.lifestock.kernel.code1.cci2;

/**
 * The query AcoCodeValueEntryQuery of the model package org.melmetra.lifestock.kernel.code1.
 */
public interface AcoCodeValueEntryQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.StringTypePredicate thereExistsShortText();

}
