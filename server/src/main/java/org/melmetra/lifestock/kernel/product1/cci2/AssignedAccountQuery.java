package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The query AssignedAccountQuery of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AssignedAccountQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.AnyTypePredicate thereExistsAccount();

}
