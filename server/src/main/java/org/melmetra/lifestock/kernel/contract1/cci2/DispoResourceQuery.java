package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The query DispoResourceQuery of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface DispoResourceQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.BooleanTypePredicate forAllDisabled();

    org.w3c.cci2.AnyTypePredicate thereExistsContact();

}
