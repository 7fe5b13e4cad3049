package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class NutrientCompositionType of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface NutrientCompositionType
    extends org.melmetra.lifestock.kernel.product1.cci2.NutrientCompositionType,
        org.openmdx.base.jmi1.BasicObject {

}
