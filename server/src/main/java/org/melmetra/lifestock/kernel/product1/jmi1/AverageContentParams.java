package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure AverageContentParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AverageContentParams
    extends org.melmetra.lifestock.kernel.product1.cci2.AverageContentParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
