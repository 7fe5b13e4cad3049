package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The structure DispoResourceGetWorkingDayParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface DispoResourceGetWorkingDayParams
    extends org.melmetra.lifestock.kernel.contract1.cci2.DispoResourceGetWorkingDayParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
