package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The query AcoSalesContractCreatorQuery of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesContractCreatorQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.AnyTypePredicate contractCurrency();

    org.w3c.cci2.BooleanTypePredicate forAllDisabled();

    org.w3c.cci2.BooleanTypePredicate hidden();

    org.w3c.cci2.SimpleTypeOrder orderByName();

    org.w3c.cci2.AnyTypePredicate thereExistsContractGroup();

}
