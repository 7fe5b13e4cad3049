package org.melmetra.lifestock.kernel.account1.cci2;

/**
 * The query BusinessQuery of the model package org.melmetra.lifestock.kernel.account1.
 */
public interface BusinessQuery
    extends org.openmdx.base.cci2.BasicObjectQuery,
        org.melmetra.kernel.account1.cci2.AccountQuery {

    org.w3c.cci2.ComparableTypePredicate<java.lang.Short> accountState();

    org.w3c.cci2.BooleanTypePredicate forAllDeleteCandidate();

    org.w3c.cci2.BooleanTypePredicate thereExistsDeleteCandidate();

    org.w3c.cci2.StringTypePredicate thereExistsExternalLink();

}
