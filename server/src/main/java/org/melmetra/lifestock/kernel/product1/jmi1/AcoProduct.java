package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class AcoProduct of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoProduct
    extends org.melmetra.lifestock.kernel.product1.cci2.AcoProduct,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.lifestock.kernel.product1.jmi1.AcoAbstractProduct,
        org.melmetra.kernel.product1.jmi1.Product {

}
