package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The structure ScheduledOrderCreatorCreateRecurringParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface ScheduledOrderCreatorCreateRecurringParams {

    org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesOrder getBasedOn();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        basedOn,
        ;
    }

}
