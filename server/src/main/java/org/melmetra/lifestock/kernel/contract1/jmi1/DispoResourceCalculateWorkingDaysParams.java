package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The structure DispoResourceCalculateWorkingDaysParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface DispoResourceCalculateWorkingDaysParams
    extends org.melmetra.lifestock.kernel.contract1.cci2.DispoResourceCalculateWorkingDaysParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
