package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure CalculatePriceFromPartsParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface CalculatePriceFromPartsParams
    extends org.melmetra.lifestock.kernel.product1.cci2.CalculatePriceFromPartsParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
