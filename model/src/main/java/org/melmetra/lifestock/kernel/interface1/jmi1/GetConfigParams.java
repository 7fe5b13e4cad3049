package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * Parameters for getting the business configuration.
 * 
 */
public interface GetConfigParams
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.GetConfigParams {

    /**
     * Language.
     * 
     */
    public String getXxLanguage(
    );

}
