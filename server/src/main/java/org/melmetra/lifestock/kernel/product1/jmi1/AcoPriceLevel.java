package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class AcoPriceLevel of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoPriceLevel
    extends org.melmetra.lifestock.kernel.product1.cci2.AcoPriceLevel,
        org.openmdx.base.jmi1.BasicObject {

    java.util.List<org.melmetra.lifestock.kernel.product1.jmi1.ProductClassAssignmentPriceLevel> getAssignedProductClass();

    java.lang.String getName();

    short getPriceCurrency();

    java.util.Date getValidTo();

}
