package org.melmetra.lifestock.kernel.base.jmi1;

/**
 * The structure NoArg of the model package org.melmetra.lifestock.kernel.base.
 */
public interface NoArg
    extends org.melmetra.lifestock.kernel.base.cci2.NoArg,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
