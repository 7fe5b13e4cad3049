package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class StockItem of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface StockItem
    extends org.melmetra.lifestock.kernel.product1.cci2.StockItem,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.product1.jmi1.Product getProduct();

}
