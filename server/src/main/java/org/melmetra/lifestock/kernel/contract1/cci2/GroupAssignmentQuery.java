package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The query GroupAssignmentQuery of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface GroupAssignmentQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.AnyTypePredicate thereExistsContractGroup();

}
