package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class ProductClassAssignmentPriceLevel of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface ProductClassAssignmentPriceLevel
    extends org.melmetra.lifestock.kernel.product1.cci2.ProductClassAssignmentPriceLevel,
        org.openmdx.base.jmi1.BasicObject {

    java.math.BigDecimal getDiscount();

    org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification getProductClass();

    java.lang.Boolean isDiscountIsPercentage();

}
