package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure ComponentPriceSource of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface ComponentPriceSource
    extends org.melmetra.lifestock.kernel.product1.cci2.ComponentPriceSource,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
