package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * Returns the newly created order with status.
 * 
 */
public interface CreateOrderResult
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.CreateOrderResult {

    /**
     * The new order.
     * 
     */
    public OrderT getOrder(
    );

    /**
     * Status.
     * 
     */
    public int getStatus(
    );

}
