package org.melmetra.lifestock.kernel.interface1.jmi1;

import java.util.Date;

/**
 * Parameters for getting updates of data.
 * 
 */
public interface GetUpdatesParams
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.GetUpdatesParams {

    /**
     * Feed id.
     * 
     */
    public String getFeedId(
    );

    /**
     * Last generation returned.
     * 
     */
    public int getLastGeneration(
    );

    /**
     * Last sync time.
     * 
     */
    public Date getLastSyncTime(
    );

    /**
     * Sequence number.
     * 
     */
    public int getSequenceNumber(
    );

}
