package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class NutrientComponentType of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface NutrientComponentType
    extends org.melmetra.lifestock.kernel.product1.cci2.NutrientComponentType,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.uom1.jmi1.Uom getContentUom();

    java.lang.String getName();

}
