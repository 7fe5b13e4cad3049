package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AcoSalesTaxTypeGroup of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoSalesTaxTypeGroup
    extends org.openmdx.base.cci2.BasicObject {

}
