package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The structure DispoResourceIsAtHourlyRateParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface DispoResourceIsAtHourlyRateParams
    extends org.melmetra.lifestock.kernel.contract1.cci2.DispoResourceIsAtHourlyRateParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
