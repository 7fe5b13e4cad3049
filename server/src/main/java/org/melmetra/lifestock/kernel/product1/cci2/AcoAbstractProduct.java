package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AcoAbstractProduct of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoAbstractProduct
    extends org.openmdx.base.cci2.BasicObject,
        org.melmetra.kernel.product1.cci2.AbstractProduct {

}
