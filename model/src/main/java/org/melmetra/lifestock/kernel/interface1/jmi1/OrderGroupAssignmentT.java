package org.melmetra.lifestock.kernel.interface1.jmi1;

import java.util.Date;

/**
 * Assignment of an order to an order group.
 * 
 */
public interface OrderGroupAssignmentT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.OrderGroupAssignmentT {

    /**
     * Break from.
     * 
     */
    public Date getBreakFrom(
    );

    /**
     * Break until.
     * 
     */
    public Date getBreakUntil(
    );

    /**
     * Group id.
     * 
     */
    public String getGroupId(
    );

    /**
     * Sequence number.
     * 
     */
    public Integer getSequenceNumber(
    );

}
