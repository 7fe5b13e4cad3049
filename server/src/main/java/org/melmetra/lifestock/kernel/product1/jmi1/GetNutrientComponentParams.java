package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure GetNutrientComponentParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface GetNutrientComponentParams
    extends org.melmetra.lifestock.kernel.product1.cci2.GetNutrientComponentParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
