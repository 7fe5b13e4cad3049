package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure GetPrice2Params of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface GetPrice2Params
    extends org.melmetra.lifestock.kernel.product1.cci2.GetPrice2Params,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
