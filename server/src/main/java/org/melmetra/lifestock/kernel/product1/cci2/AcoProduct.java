package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AcoProduct of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoProduct
    extends org.openmdx.base.cci2.BasicObject,
        org.melmetra.lifestock.kernel.product1.cci2.AcoAbstractProduct,
        org.melmetra.kernel.product1.cci2.Product {

}
