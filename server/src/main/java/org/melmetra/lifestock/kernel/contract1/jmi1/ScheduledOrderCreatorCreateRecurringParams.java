package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The structure ScheduledOrderCreatorCreateRecurringParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface ScheduledOrderCreatorCreateRecurringParams
    extends org.melmetra.lifestock.kernel.contract1.cci2.ScheduledOrderCreatorCreateRecurringParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
