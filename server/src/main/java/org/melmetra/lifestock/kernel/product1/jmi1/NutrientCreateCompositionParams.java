package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure NutrientCreateCompositionParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface NutrientCreateCompositionParams
    extends org.melmetra.lifestock.kernel.product1.cci2.NutrientCreateCompositionParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
