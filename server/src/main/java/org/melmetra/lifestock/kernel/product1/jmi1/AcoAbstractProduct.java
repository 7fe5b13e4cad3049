package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class AcoAbstractProduct of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoAbstractProduct
    extends org.melmetra.lifestock.kernel.product1.cci2.AcoAbstractProduct,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.kernel.product1.jmi1.AbstractProduct {

    java.lang.String getName();

    java.lang.String getProductNumber();

    org.melmetra.lifestock.kernel.product1.jmi1.AcoAbstractProductIsClassifiedAsResult isClassifiedAs(org.melmetra.lifestock.kernel.product1.jmi1.AcoAbstractProductIsClassifiedAsParams params);

    org.melmetra.lifestock.kernel.product1.jmi1.AcoAbstractProductVisibleClassificationsResult visibleClassifications(org.melmetra.lifestock.kernel.base.jmi1.NoArg params);

}
