package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure AcoProductClassificationSubclassesParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoProductClassificationSubclassesParams
    extends org.melmetra.lifestock.kernel.product1.cci2.AcoProductClassificationSubclassesParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
