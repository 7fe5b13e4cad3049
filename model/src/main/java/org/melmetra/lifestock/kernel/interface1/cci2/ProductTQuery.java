/*
 * Builds filter and sort conditions over products, with one group of methods per ProductT feature.
 * The return type shows a feature's shape: MultivaluedFeaturePredicate for the nine list features,
 * OptionalFeaturePredicate for single values that may be absent, and a bare StringTypePredicate
 * for name and productId. Typed conditions on optional and list features go through paired forAll
 * and thereExists methods. Those pairs return comparable predicates for numbers and dates, a
 * Boolean predicate for worktime, and nested query types for configuration, coordinates and media
 * info. Sorting is offered only for single-valued features.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * ProductTQuery<br>
 */
public interface ProductTQuery
    extends org.w3c.cci2.AnyTypePredicate
{

    /**
     * An optional single feature; its string conditions come from forAllAlternateNumber or
     * thereExistsAlternateNumber.
     */
    public org.w3c.cci2.OptionalFeaturePredicate alternateNumber(
    );

    /**
     * A list feature: this predicate tests the whole collection. Conditions on its entries go
     * through forAllAlternateNumbers or thereExistsAlternateNumbers.
     */
    public org.w3c.cci2.MultivaluedFeaturePredicate alternateNumbers(
    );

    public org.w3c.cci2.OptionalFeaturePredicate birthdate(
    );

    public org.w3c.cci2.MultivaluedFeaturePredicate choiceIds(
    );

    public org.w3c.cci2.MultivaluedFeaturePredicate classificationIds(
    );

    /**
     * Configuration entries are structured, so their per-entry conditions use ConfigItemTQuery
     * instead of a string predicate.
     */
    public org.w3c.cci2.MultivaluedFeaturePredicate configuration(
    );

    public org.w3c.cci2.MultivaluedFeaturePredicate coordinates(
    );

    public org.w3c.cci2.OptionalFeaturePredicate defaultQuantity(
    );

    public org.w3c.cci2.OptionalFeaturePredicate descriptionExternal(
    );

    public org.w3c.cci2.OptionalFeaturePredicate descriptionInternal(
    );

    public org.w3c.cci2.OptionalFeaturePredicate detailsDocument(
    );

    public org.w3c.cci2.OptionalFeaturePredicate ean(
    );

    /**
     * Each forAll method here requires every value of its feature to meet the condition; the
     * thereExists block further down mirrors this list, feature for feature, with at least one
     * match.
     */
    public org.w3c.cci2.StringTypePredicate forAllAlternateNumber(
    );

    public org.w3c.cci2.StringTypePredicate forAllAlternateNumbers(
    );

    /**
     * Dates, namely birthdate and lastWeightingDate, get Date comparisons for before-and-after
     * conditions.
     */
    public org.w3c.cci2.ComparableTypePredicate<java.util.Date> forAllBirthdate(
    );

    public org.w3c.cci2.StringTypePredicate forAllChoiceIds(
    );

    public org.w3c.cci2.StringTypePredicate forAllClassificationIds(
    );

    public org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemTQuery forAllConfiguration(
    );

    public org.melmetra.lifestock.kernel.interface1.cci2.LngLatTQuery forAllCoordinates(
    );

    /**
     * Quantities, the last weight, the unit price and the sales tax rate are BigDecimal, so their
     * comparisons stay in decimal.
     */
    public org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllDefaultQuantity(
    );

    public org.w3c.cci2.StringTypePredicate forAllDescriptionExternal(
    );

    public org.w3c.cci2.StringTypePredicate forAllDescriptionInternal(
    );

    public org.w3c.cci2.StringTypePredicate forAllDetailsDocument(
    );

    public org.w3c.cci2.StringTypePredicate forAllEan(
    );

    public org.w3c.cci2.StringTypePredicate forAllImageId(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllLastWeight(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.util.Date> forAllLastWeightingDate(
    );

    public org.w3c.cci2.StringTypePredicate forAllLocationIds(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllMaxQuantity(
    );

    public org.w3c.cci2.StringTypePredicate forAllMediaIds(
    );

    public org.melmetra.lifestock.kernel.interface1.cci2.MediaInfoTQuery forAllMediaInfo(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllMinQuantity(
    );

    public org.w3c.cci2.StringTypePredicate forAllOptionIds(
    );

    public org.w3c.cci2.StringTypePredicate forAllOwnerId(
    );

    public org.w3c.cci2.StringTypePredicate forAllOwnerName(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllPricePerUnit(
    );

    /**
     * productType is compared as Integer.
     */
    public org.w3c.cci2.ComparableTypePredicate<java.lang.Integer> forAllProductType(
    );

    public org.w3c.cci2.StringTypePredicate forAllResponsibleId(
    );

    public org.w3c.cci2.StringTypePredicate forAllResponsibleName(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllSalesTaxRate(
    );

    public org.w3c.cci2.StringTypePredicate forAllSerialNumber(
    );

    public org.w3c.cci2.StringTypePredicate forAllSortKey(
    );

    public org.w3c.cci2.StringTypePredicate forAllUomName(
    );

    /**
     * worktime is the only Boolean feature, so it gets a BooleanTypePredicate instead of a
     * comparable one.
     */
    public org.w3c.cci2.BooleanTypePredicate forAllWorktime(
    );

    public org.w3c.cci2.OptionalFeaturePredicate imageId(
    );

    public org.w3c.cci2.OptionalFeaturePredicate lastWeight(
    );

    public org.w3c.cci2.OptionalFeaturePredicate lastWeightingDate(
    );

    public org.w3c.cci2.MultivaluedFeaturePredicate locationIds(
    );

    public org.w3c.cci2.OptionalFeaturePredicate maxQuantity(
    );

    public org.w3c.cci2.MultivaluedFeaturePredicate mediaIds(
    );

    public org.w3c.cci2.MultivaluedFeaturePredicate mediaInfo(
    );

    public org.w3c.cci2.OptionalFeaturePredicate minQuantity(
    );

    /**
     * name and productId have no optional test and no forAll or thereExists pair, so they are
     * matched as single values.
     */
    public org.w3c.cci2.StringTypePredicate name(
    );

    public org.w3c.cci2.MultivaluedFeaturePredicate optionIds(
    );

    /**
     * There are 25 sort methods, one for each single-valued feature and none for the nine list
     * features. Strings use StringTypeOrder, and dates, decimals, the Integer productType and the
     * Boolean worktime use SimpleTypeOrder.
     */
    public org.w3c.cci2.StringTypeOrder orderByAlternateNumber(
    );

    public org.w3c.cci2.SimpleTypeOrder orderByBirthdate(
    );

    public org.w3c.cci2.SimpleTypeOrder orderByDefaultQuantity(
    );

    public org.w3c.cci2.StringTypeOrder orderByDescriptionExternal(
    );

    public org.w3c.cci2.StringTypeOrder orderByDescriptionInternal(
    );

    public org.w3c.cci2.StringTypeOrder orderByDetailsDocument(
    );

    public org.w3c.cci2.StringTypeOrder orderByEan(
    );

    public org.w3c.cci2.StringTypeOrder orderByImageId(
    );

    public org.w3c.cci2.SimpleTypeOrder orderByLastWeight(
    );

    public org.w3c.cci2.SimpleTypeOrder orderByLastWeightingDate(
    );

    public org.w3c.cci2.SimpleTypeOrder orderByMaxQuantity(
    );

    public org.w3c.cci2.SimpleTypeOrder orderByMinQuantity(
    );

    public org.w3c.cci2.StringTypeOrder orderByName(
    );

    public org.w3c.cci2.StringTypeOrder orderByOwnerId(
    );

    public org.w3c.cci2.StringTypeOrder orderByOwnerName(
    );

    public org.w3c.cci2.SimpleTypeOrder orderByPricePerUnit(
    );

    public org.w3c.cci2.StringTypeOrder orderByProductId(
    );

    public org.w3c.cci2.SimpleTypeOrder orderByProductType(
    );

    public org.w3c.cci2.StringTypeOrder orderByResponsibleId(
    );

    public org.w3c.cci2.StringTypeOrder orderByResponsibleName(
    );

    public org.w3c.cci2.SimpleTypeOrder orderBySalesTaxRate(
    );

    public org.w3c.cci2.StringTypeOrder orderBySerialNumber(
    );

    public org.w3c.cci2.StringTypeOrder orderBySortKey(
    );

    public org.w3c.cci2.StringTypeOrder orderByUomName(
    );

    public org.w3c.cci2.SimpleTypeOrder orderByWorktime(
    );

    public org.w3c.cci2.OptionalFeaturePredicate ownerId(
    );

    public org.w3c.cci2.OptionalFeaturePredicate ownerName(
    );

    public org.w3c.cci2.OptionalFeaturePredicate pricePerUnit(
    );

    /**
     * productId is matched directly, like name, while every other single-valued product feature is
     * optional.
     */
    public org.w3c.cci2.StringTypePredicate productId(
    );

    public org.w3c.cci2.OptionalFeaturePredicate productType(
    );

    public org.w3c.cci2.OptionalFeaturePredicate responsibleId(
    );

    public org.w3c.cci2.OptionalFeaturePredicate responsibleName(
    );

    public org.w3c.cci2.OptionalFeaturePredicate salesTaxRate(
    );

    public org.w3c.cci2.OptionalFeaturePredicate serialNumber(
    );

    public org.w3c.cci2.OptionalFeaturePredicate sortKey(
    );

    /**
     * These are existential counterparts of the forAll methods above, with identical return types,
     * so the same condition can be switched from all values to at least one.
     */
    public org.w3c.cci2.StringTypePredicate thereExistsAlternateNumber(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsAlternateNumbers(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.util.Date> thereExistsBirthdate(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsChoiceIds(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsClassificationIds(
    );

    /**
     * This returns nested queries on configuration items, coordinate points and media info
     * entries, so a match needs one entry whose own fields satisfy the nested condition.
     */
    public org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemTQuery thereExistsConfiguration(
    );

    public org.melmetra.lifestock.kernel.interface1.cci2.LngLatTQuery thereExistsCoordinates(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsDefaultQuantity(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsDescriptionExternal(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsDescriptionInternal(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsDetailsDocument(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsEan(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsImageId(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsLastWeight(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.util.Date> thereExistsLastWeightingDate(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsLocationIds(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsMaxQuantity(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsMediaIds(
    );

    public org.melmetra.lifestock.kernel.interface1.cci2.MediaInfoTQuery thereExistsMediaInfo(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsMinQuantity(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsOptionIds(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsOwnerId(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsOwnerName(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsPricePerUnit(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.lang.Integer> thereExistsProductType(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsResponsibleId(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsResponsibleName(
    );

    public org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsSalesTaxRate(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsSerialNumber(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsSortKey(
    );

    public org.w3c.cci2.StringTypePredicate thereExistsUomName(
    );

    public org.w3c.cci2.BooleanTypePredicate thereExistsWorktime(
    );

    /**
     * These optional-feature presence tests end the file; value conditions on uomName and worktime
     * use their forAll or thereExists methods.
     */
    public org.w3c.cci2.OptionalFeaturePredicate uomName(
    );

    public org.w3c.cci2.OptionalFeaturePredicate worktime(
    );

}
