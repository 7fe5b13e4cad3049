package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The class SalesOrderCreator of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface SalesOrderCreator
    extends org.openmdx.base.cci2.BasicObject,
        org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesContractCreator {

}
