package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * Result of beginning an update.
 * 
 */
public interface BeginUpdateResult
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.BeginUpdateResult {

    /**
     * Feed id.
     * 
     */
    public String getFeedId(
    );

    /**
     * Status.
     * 
     */
    public int getStatus(
    );

}
