package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The query AcoPriceLevelQuery of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoPriceLevelQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.BooleanTypePredicate forAllDisabled();

    org.w3c.cci2.ComparableTypePredicate<java.util.Date> forAllValidTo();

    org.w3c.cci2.AnyTypePredicate kind();

    org.w3c.cci2.SimpleTypeOrder orderByKind();

    org.w3c.cci2.SimpleTypeOrder orderByName();

    org.w3c.cci2.SimpleTypeOrder orderByPriceCurrency();

    org.w3c.cci2.SimpleTypeOrder orderByValidFrom();

    org.w3c.cci2.SimpleTypeOrder orderByValidTo();

    org.melmetra.lifestock.kernel.product1.cci2.AssignedAccountQuery thereExistsAssignedAccount();

}
