package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The structure DispoResourceBookTargetTimeParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface DispoResourceBookTargetTimeParams
    extends org.melmetra.lifestock.kernel.contract1.cci2.DispoResourceBookTargetTimeParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
