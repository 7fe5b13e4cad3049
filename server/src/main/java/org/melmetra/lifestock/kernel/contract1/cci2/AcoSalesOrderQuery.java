package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The query AcoSalesOrderQuery of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesOrderQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.ComparableTypePredicate<java.lang.Short> contractState();

    org.melmetra.lifestock.kernel.contract1.cci2.GroupAssignmentQuery thereExistsGroupAssignment();

    org.w3c.cci2.AnyTypePredicate thereExistsPosition();

}
