package org.melmetra.lifestock.kernel.interface1.jmi1;

import java.util.Date;

/**
 * Result of ending an update.
 * 
 */
public interface EndUpdateResult
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.EndUpdateResult {

    /**
     * New generation.
     * 
     */
    public Integer getNewGeneration(
    );

    /**
     * New sync time.
     * 
     */
    public Date getNewSyncTime(
    );

    /**
     * Status.
     * 
     */
    public int getStatus(
    );

}
