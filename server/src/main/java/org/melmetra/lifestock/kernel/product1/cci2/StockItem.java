package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class StockItem of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface StockItem
    extends org.openmdx.base.cci2.BasicObject {

}
