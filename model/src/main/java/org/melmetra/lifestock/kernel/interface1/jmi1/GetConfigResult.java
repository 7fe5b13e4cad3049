package org.melmetra.lifestock.kernel.interface1.jmi1;

import java.util.Date;

/**
 * Return data of contract types and the business
 *    configuration.
 * 
 */
public interface GetConfigResult
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.GetConfigResult {

    /**
     * Business configuration data.
     * 
     */
    public BusinessConfigT getBusiness(
    );

    /**
     * Status.
     * 
     */
    public int getStatus(
    );

    /**
     * Time of refresh of config.
     * 
     */
    public Date getSyncTime(
    );

}
