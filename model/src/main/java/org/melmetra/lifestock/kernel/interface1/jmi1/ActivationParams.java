package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * Parameters for activating a device.
 * 
 */
public interface ActivationParams
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.ActivationParams {

    /**
     * Activation key.
     * 
     */
    public String getActivationKey(
    );

    /**
     * User id token.
     * 
     */
    public String getUserIdToken(
    );

}
