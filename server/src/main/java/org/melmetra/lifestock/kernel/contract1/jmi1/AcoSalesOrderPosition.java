package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The class AcoSalesOrderPosition of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesOrderPosition
    extends org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesOrderPosition,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.product1.jmi1.Product getProduct();

}
