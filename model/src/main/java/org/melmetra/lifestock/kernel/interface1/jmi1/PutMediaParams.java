package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * Parameters for uploading media.
 * 
 */
public interface PutMediaParams
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.PutMediaParams {

    /**
     * Contract id.
     * 
     */
    public String getContractId(
    );

    /**
     * Media.
     * 
     */
    public MediaT getMedia(
    );

}
