package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The class SalesOrderCreator of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface SalesOrderCreator
    extends org.melmetra.lifestock.kernel.contract1.cci2.SalesOrderCreator,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContractCreator {

}
