package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure GetPrice1Params of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface GetPrice1Params
    extends org.melmetra.lifestock.kernel.product1.cci2.GetPrice1Params,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
