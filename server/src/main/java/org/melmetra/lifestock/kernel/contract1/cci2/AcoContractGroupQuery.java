package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The query AcoContractGroupQuery of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoContractGroupQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.BooleanTypePredicate businessUnit();

    org.w3c.cci2.BooleanTypePredicate forAllDisabled();

}
