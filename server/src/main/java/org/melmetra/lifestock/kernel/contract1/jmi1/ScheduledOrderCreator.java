package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The class ScheduledOrderCreator of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface ScheduledOrderCreator
    extends org.melmetra.lifestock.kernel.contract1.cci2.ScheduledOrderCreator,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContractCreator {

}
