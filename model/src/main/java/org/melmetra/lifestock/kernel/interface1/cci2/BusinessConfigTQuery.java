/*
 * Query view over BusinessConfigT built from per-feature accessors. businessAddress, businessId
 * and businessName get plain string predicates and no forAll or thereExists pair. The other
 * single-valued features get OptionalFeaturePredicate, and the six list features get
 * MultivaluedFeaturePredicate. Each non-required feature also has forAll and thereExists accessors
 * typed by its element: nested query interfaces for structured lists, and string, Boolean or
 * Integer predicates for simple values.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface BusinessConfigTQuery 
    extends org.w3c.cci2.AnyTypePredicate
{

    org.w3c.cci2.StringTypePredicate businessAddress();
    org.w3c.cci2.StringTypePredicate businessId();
    org.w3c.cci2.StringTypePredicate businessName();
    org.w3c.cci2.OptionalFeaturePredicate clientEmployeeGroupId();
    org.w3c.cci2.OptionalFeaturePredicate contactId();
    org.w3c.cci2.OptionalFeaturePredicate contactName();
    org.w3c.cci2.MultivaluedFeaturePredicate coordinates();
    org.w3c.cci2.OptionalFeaturePredicate currency();
    /**
     * dynamicFeatures holds Integer values, so its element accessors return
     * ComparableTypePredicate<Integer> rather than a string predicate.
     */
    org.w3c.cci2.MultivaluedFeaturePredicate dynamicFeatures();
    org.w3c.cci2.StringTypePredicate forAllClientEmployeeGroupId();
    org.w3c.cci2.StringTypePredicate forAllContactId();
    org.w3c.cci2.StringTypePredicate forAllContactName();
    LngLatTQuery forAllCoordinates();
    org.w3c.cci2.StringTypePredicate forAllCurrency();
    org.w3c.cci2.ComparableTypePredicate<Integer> forAllDynamicFeatures();
    KeywordListTQuery forAllKeywordList();
    /**
     * The two Boolean flags use BooleanTypePredicate for element conditions, both here and in
     * their thereExists counterparts.
     */
    org.w3c.cci2.BooleanTypePredicate forAllLocationTraceEnabled();
    /**
     * The byte-array logo gets the general AnyTypePredicate, both here and in thereExistsLogo.
     */
    org.w3c.cci2.AnyTypePredicate forAllLogo();
    MediaInfoTQuery forAllMediaInfo();
    NumberSpecTQuery forAllNumberSpec();
    org.w3c.cci2.BooleanTypePredicate forAllOrderPositionsLocked();
    ResourceTQuery forAllResources();
    org.w3c.cci2.StringTypePredicate forAllSettingsProtection();
    org.w3c.cci2.StringTypePredicate forAllVatNumber();
    org.w3c.cci2.MultivaluedFeaturePredicate keywordList();
    org.w3c.cci2.OptionalFeaturePredicate locationTraceEnabled();
    org.w3c.cci2.OptionalFeaturePredicate logo();
    org.w3c.cci2.MultivaluedFeaturePredicate mediaInfo();
    org.w3c.cci2.MultivaluedFeaturePredicate numberSpec();
    /**
     * orderBy accessors exist only for the twelve single-valued features. Strings use
     * StringTypeOrder, while the two Boolean flags and the logo use SimpleTypeOrder.
     */
    org.w3c.cci2.StringTypeOrder orderByBusinessAddress();
    org.w3c.cci2.StringTypeOrder orderByBusinessId();
    org.w3c.cci2.StringTypeOrder orderByBusinessName();
    org.w3c.cci2.StringTypeOrder orderByClientEmployeeGroupId();
    org.w3c.cci2.StringTypeOrder orderByContactId();
    org.w3c.cci2.StringTypeOrder orderByContactName();
    org.w3c.cci2.StringTypeOrder orderByCurrency();
    org.w3c.cci2.SimpleTypeOrder orderByLocationTraceEnabled();
    org.w3c.cci2.SimpleTypeOrder orderByLogo();
    org.w3c.cci2.SimpleTypeOrder orderByOrderPositionsLocked();
    org.w3c.cci2.StringTypeOrder orderBySettingsProtection();
    org.w3c.cci2.StringTypeOrder orderByVatNumber();
    org.w3c.cci2.OptionalFeaturePredicate orderPositionsLocked();
    org.w3c.cci2.MultivaluedFeaturePredicate resources();
    org.w3c.cci2.OptionalFeaturePredicate settingsProtection();
    /**
     * thereExists accessors mirror the forAll list above, one per non-required feature, with
     * identical return types.
     */
    org.w3c.cci2.StringTypePredicate thereExistsClientEmployeeGroupId();
    org.w3c.cci2.StringTypePredicate thereExistsContactId();
    org.w3c.cci2.StringTypePredicate thereExistsContactName();
    LngLatTQuery thereExistsCoordinates();
    org.w3c.cci2.StringTypePredicate thereExistsCurrency();
    org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsDynamicFeatures();
    KeywordListTQuery thereExistsKeywordList();
    org.w3c.cci2.BooleanTypePredicate thereExistsLocationTraceEnabled();
    org.w3c.cci2.AnyTypePredicate thereExistsLogo();
    MediaInfoTQuery thereExistsMediaInfo();
    NumberSpecTQuery thereExistsNumberSpec();
    org.w3c.cci2.BooleanTypePredicate thereExistsOrderPositionsLocked();
    ResourceTQuery thereExistsResources();
    org.w3c.cci2.StringTypePredicate thereExistsSettingsProtection();
    org.w3c.cci2.StringTypePredicate thereExistsVatNumber();
    org.w3c.cci2.OptionalFeaturePredicate vatNumber();

}
