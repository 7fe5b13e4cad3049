/*
 * Builds filter and sort conditions over ping parameters, with one feature per PingParams getter.
 * The return type shows a feature's shape: a bare StringTypePredicate means the feature is matched
 * directly, and an OptionalFeaturePredicate means it may be absent and its typed comparisons go
 * through forAll and thereExists methods. None of the features here is multivalued.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * PingParamsQuery<br>
 */
public interface PingParamsQuery
    extends org.w3c.cci2.AnyTypePredicate
{

    /**
     * androidRelease, deviceId, deviceManufacturer, deviceModel and locale are matched directly,
     * with no presence test and no forAll or thereExists variant.
     */
    public org.w3c.cci2.StringTypePredicate androidRelease(
    );

    /**
     * The app version code, app version name and firebase id may be absent; this only tests
     * whether they are present.
     */
    public org.w3c.cci2.OptionalFeaturePredicate appVersionCode(
    );

    public org.w3c.cci2.OptionalFeaturePredicate appVersionName(
    );

    public org.w3c.cci2.StringTypePredicate deviceId(
    );

    public org.w3c.cci2.StringTypePredicate deviceManufacturer(
    );

    public org.w3c.cci2.StringTypePredicate deviceModel(
    );

    public org.w3c.cci2.OptionalFeaturePredicate firebaseId(
    );

    /**
     * The Integer comparisons here and for openReportCount allow range conditions on numeric
     * values.
     */
    public org.w3c.cci2.ComparableTypePredicate<java.lang.Integer> forAllAppVersionCode(
    );

    public org.w3c.cci2.StringTypePredicate forAllAppVersionName(
    );

    public org.w3c.cci2.StringTypePredicate forAllFirebaseId(
    );

    /**
     * The Date comparisons on the four lastSync features and oldestOpenReportDate allow
     * before-and-after conditions.
     */
    public org.w3c.cci2.ComparableTypePredicate<java.util.Date> forAllLastSyncConfig(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.util.Date> forAllLastSyncContacts(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.util.Date> forAllLastSyncContracts(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.util.Date> forAllLastSyncProducts(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.util.Date> forAllOldestOpenReportDate(
    );

    public org.w3c.cci2.StringTypePredicate forAllOldestOpenReportPartner(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.lang.Integer> forAllOpenReportCount(
    );

    public org.w3c.cci2.StringTypePredicate forAllReporter(
    );

    public org.w3c.cci2.StringTypePredicate forAllResource(
    );

    /**
     * The sync timestamps are optional, so these methods test only for presence.
     */
    public org.w3c.cci2.OptionalFeaturePredicate lastSyncConfig(
    );

    public org.w3c.cci2.OptionalFeaturePredicate lastSyncContacts(
    );

    public org.w3c.cci2.OptionalFeaturePredicate lastSyncContracts(
    );

    public org.w3c.cci2.OptionalFeaturePredicate lastSyncProducts(
    );

    public org.w3c.cci2.StringTypePredicate locale(
    );

    public org.w3c.cci2.OptionalFeaturePredicate oldestOpenReportDate(
    );

    public org.w3c.cci2.OptionalFeaturePredicate oldestOpenReportPartner(
    );

    public org.w3c.cci2.OptionalFeaturePredicate openReportCount(
    );

    /**
     * Each of the 17 features has one orderBy method. String features use StringTypeOrder, and
     * Integer and Date features use SimpleTypeOrder.
     */
    public org.w3c.cci2.StringTypeOrder orderByAndroidRelease(
    );

    public org.w3c.cci2.SimpleTypeOrder orderByAppVersionCode(
    );

    public org.w3c.cci2.StringTypeOrder orderByAppVersionName(
    );

    public org.w3c.cci2.StringTypeOrder orderByDeviceId(
    );

    public org.w3c.cci2.StringTypeOrder orderByDeviceManufacturer(
    );

    public org.w3c.cci2.StringTypeOrder orderByDeviceModel(
    );

    public org.w3c.cci2.StringTypeOrder orderByFirebaseId(
    );

    public org.w3c.cci2.SimpleTypeOrder orderByLastSyncConfig(
    );

    public org.w3c.cci2.SimpleTypeOrder orderByLastSyncContacts(
    );

    public org.w3c.cci2.SimpleTypeOrder orderByLastSyncContracts(
    );

    public org.w3c.cci2.SimpleTypeOrder orderByLastSyncProducts(
    );

    public org.w3c.cci2.StringTypeOrder orderByLocale(
    );

    public org.w3c.cci2.SimpleTypeOrder orderByOldestOpenReportDate(
    );

    public org.w3c.cci2.StringTypeOrder orderByOldestOpenReportPartner(
    );

    public org.w3c.cci2.SimpleTypeOrder orderByOpenReportCount(
    );

    public org.w3c.cci2.StringTypeOrder orderByReporter(
    );

    public org.w3c.cci2.StringTypeOrder orderByResource(
    );

    /**
     * The reporter and the resource are optional strings, so their text conditions go through
     * forAllReporter, thereExistsReporter and the matching resource methods.
     */
    public org.w3c.cci2.OptionalFeaturePredicate reporter(
    );

    public org.w3c.cci2.OptionalFeaturePredicate resource(
    );

    /**
     * The thereExists methods need at least one value to meet the condition, where forAll needs
     * every value to meet it.
     */
    public org.w3c.cci2.ComparableTypePredicate<java.lang.Integer> thereExistsAppVersionCode(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsAppVersionName(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsFirebaseId(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.util.Date> thereExistsLastSyncConfig(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.util.Date> thereExistsLastSyncContacts(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.util.Date> thereExistsLastSyncContracts(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.util.Date> thereExistsLastSyncProducts(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.util.Date> thereExistsOldestOpenReportDate(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsOldestOpenReportPartner(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.lang.Integer> thereExistsOpenReportCount(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsReporter(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsResource(
    );

}
