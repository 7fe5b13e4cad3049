package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class NutrientCompositionType of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface NutrientCompositionType
    extends org.openmdx.base.cci2.BasicObject {

}
