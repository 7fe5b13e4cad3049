package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class ProductClassAssignmentPriceLevel of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface ProductClassAssignmentPriceLevel
    extends org.openmdx.base.cci2.BasicObject {

}
