/*
 * Read-only parameters for a ping: device and app identity strings, sync timestamps and
 * open-report figures. The Integer and Date getters return boxed types, so a value can be null.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * PingParams<br>
 */
public interface PingParams {

    public String getAndroidRelease(
    );

    public java.lang.Integer getAppVersionCode(
    );

    public String getAppVersionName(
    );

    public String getDeviceId(
    );

    public String getDeviceManufacturer(
    );

    public String getDeviceModel(
    );

    public String getFirebaseId(
    );

    public java.util.Date getLastSyncConfig(
    );

    public java.util.Date getLastSyncContacts(
    );

    public java.util.Date getLastSyncContracts(
    );

    public java.util.Date getLastSyncProducts(
    );

    public String getLocale(
    );

    public java.util.Date getOldestOpenReportDate(
    );

    public String getOldestOpenReportPartner(
    );

    public java.lang.Integer getOpenReportCount(
    );

    public String getReporter(
    );

    public String getResource(
    );

    /**
     * There is one constant per getter, in the same alphabetical order, so a feature can be named
     * without calling its getter.
     */
    public static enum Member {
        androidRelease,
        appVersionCode,
        appVersionName,
        deviceId,
        deviceManufacturer,
        deviceModel,
        firebaseId,
        lastSyncConfig,
        lastSyncContacts,
        lastSyncContracts,
        lastSyncProducts,
        locale,
        oldestOpenReportDate,
        oldestOpenReportPartner,
        openReportCount,
        reporter,
        resource;
    }

}
