package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class AcoSalesTaxTypeGroup of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoSalesTaxTypeGroup
    extends org.melmetra.lifestock.kernel.product1.cci2.AcoSalesTaxTypeGroup,
        org.openmdx.base.jmi1.BasicObject {

}
