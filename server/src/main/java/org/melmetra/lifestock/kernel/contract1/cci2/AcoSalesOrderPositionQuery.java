package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The query AcoSalesOrderPositionQuery of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesOrderPositionQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.AnyTypePredicate thereExistsProduct();

}
