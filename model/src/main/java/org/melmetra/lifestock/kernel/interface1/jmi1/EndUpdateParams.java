package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * Parameters for ending an update.
 * 
 */
public interface EndUpdateParams
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.EndUpdateParams {

    /**
     * Feed id.
     * 
     */
    public String getFeedId(
    );

}
