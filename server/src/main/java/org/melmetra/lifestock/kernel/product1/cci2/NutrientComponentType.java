package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class NutrientComponentType of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface NutrientComponentType
    extends org.openmdx.base.cci2.BasicObject {

}
