package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * Parameters for beginning an update.
 * 
 */
public interface BeginUpdateParams
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.BeginUpdateParams {

    /**
     * Topic.
     * 
     */
    public short getTopic(
    );

}
