package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * The ping result.
 * 
 */
public interface PingResult
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.PingResult {

    /**
     * Status.
     * 
     */
    public int getStatus(
    );

}
