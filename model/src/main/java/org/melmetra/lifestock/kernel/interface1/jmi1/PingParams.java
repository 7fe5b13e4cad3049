package org.melmetra.lifestock.kernel.interface1.jmi1;

import java.util.Date;

/**
 * The ping request.
 * 
 */
public interface PingParams
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.PingParams {

    /**
     * Android release.
     * 
     */
    public String getAndroidRelease(
    );

    /**
     * App version code.
     * 
     */
    public Integer getAppVersionCode(
    );

    /**
     * App version name.
     * 
     */
    public String getAppVersionName(
    );

    /**
     * The device's id.
     * 
     */
    public String getDeviceId(
    );

    /**
     * Device manufacturer.
     * 
     */
    public String getDeviceManufacturer(
    );

    /**
     * Device model.
     * 
     */
    public String getDeviceModel(
    );

    /**
     * The firebase id.
     * 
     */
    public String getFirebaseId(
    );

    /**
     * Date of last config sync.
     * 
     */
    public Date getLastSyncConfig(
    );

    /**
     * Date of last contacts sync.
     * 
     */
    public Date getLastSyncContacts(
    );

    /**
     * Date of last contracts sync.
     * 
     */
    public Date getLastSyncContracts(
    );

    /**
     * Date of last products sync.
     * 
     */
    public Date getLastSyncProducts(
    );

    /**
     * Locale.
     * 
     */
    public String getLocale(
    );

    /**
     * Date of oldest open report.
     * 
     */
    public Date getOldestOpenReportDate(
    );

    /**
     * Partner of oldest open report.
     * 
     */
    public String getOldestOpenReportPartner(
    );

    /**
     * Count of open reports.
     * 
     */
    public Integer getOpenReportCount(
    );

    /**
     * Reporter.
     * 
     */
    public String getReporter(
    );

    /**
     * Resource.
     * 
     */
    public String getResource(
    );

}
