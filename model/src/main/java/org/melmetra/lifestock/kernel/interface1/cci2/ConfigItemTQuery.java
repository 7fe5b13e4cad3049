package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * Predicate class for ConfigItemT.
 * 
 */
public interface ConfigItemTQuery
    extends org.w3c.cci2.AnyTypePredicate {

    /**
     * Obtain predicate for attribute booleanValue.
     * 
     * @return predicate for attribute booleanValue
     */
    org.w3c.cci2.OptionalFeaturePredicate booleanValue(
    );

    /**
     * Obtain predicate for attribute configurationType.
     * 
     * @return predicate for attribute configurationType
     */
    org.w3c.cci2.StringTypePredicate configurationType(
    );

    /**
     * Obtain predicate for attribute dataType.
     * 
     * @return predicate for attribute dataType
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> dataType(
    );

    /**
     * Obtain predicate for attribute dateTimeValue.
     * 
     * @return predicate for attribute dateTimeValue
     */
    org.w3c.cci2.OptionalFeaturePredicate dateTimeValue(
    );

    /**
     * Obtain predicate for attribute decimalValue.
     * 
     * @return predicate for attribute decimalValue
     */
    org.w3c.cci2.OptionalFeaturePredicate decimalValue(
    );

    /**
     * Obtain predicate for attribute editor.
     * 
     * @return predicate for attribute editor
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> editor(
    );

    /**
     * Obtain predicate for attribute booleanValue.
     * 
     * @return predicate for attribute booleanValue
     */
    org.w3c.cci2.BooleanTypePredicate forAllBooleanValue(
    );

    /**
     * Obtain predicate for attribute dateTimeValue.
     * 
     * @return predicate for attribute dateTimeValue
     */
    org.w3c.cci2.ComparableTypePredicate<java.util.Date> forAllDateTimeValue(
    );

    /**
     * Obtain predicate for attribute decimalValue.
     * 
     * @return predicate for attribute decimalValue
     */
    org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllDecimalValue(
    );

    /**
     * Obtain predicate for attribute inputMask.
     * 
     * @return predicate for attribute inputMask
     */
    org.w3c.cci2.StringTypePredicate forAllInputMask(
    );

    /**
     * Obtain predicate for attribute integerValue.
     * 
     * @return predicate for attribute integerValue
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> forAllIntegerValue(
    );

    /**
     * Obtain predicate for attribute label.
     * 
     * @return predicate for attribute label
     */
    org.w3c.cci2.StringTypePredicate forAllLabel(
    );

    /**
     * Obtain predicate for attribute lastEnteredAsDefault.
     * 
     * @return predicate for attribute lastEnteredAsDefault
     */
    org.w3c.cci2.BooleanTypePredicate forAllLastEnteredAsDefault(
    );

    /**
     * Obtain predicate for attribute maxLen.
     * 
     * @return predicate for attribute maxLen
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> forAllMaxLen(
    );

    /**
     * Obtain predicate for attribute minLen.
     * 
     * @return predicate for attribute minLen
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> forAllMinLen(
    );

    /**
     * Obtain predicate for attribute need.
     * 
     * @return predicate for attribute need
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> forAllNeed(
    );

    /**
     * Obtain predicate for attribute needLoad.
     * 
     * @return predicate for attribute needLoad
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> forAllNeedLoad(
    );

    /**
     * Obtain predicate for attribute needUnload.
     * 
     * @return predicate for attribute needUnload
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> forAllNeedUnload(
    );

    /**
     * Obtain predicate for attribute priority.
     * 
     * @return predicate for attribute priority
     */
    org.w3c.cci2.ComparableTypePredicate<Short> forAllPriority(
    );

    /**
     * Obtain predicate for attribute stringValue.
     * 
     * @return predicate for attribute stringValue
     */
    org.w3c.cci2.StringTypePredicate forAllStringValue(
    );

    /**
     * Obtain predicate for attribute uom.
     * 
     * @return predicate for attribute uom
     */
    org.w3c.cci2.StringTypePredicate forAllUom(
    );

    /**
     * Obtain predicate for attribute valueMap.
     * 
     * @return predicate for attribute valueMap
     */
    org.w3c.cci2.StringTypePredicate forAllValueMap(
    );

    /**
     * Obtain predicate for attribute inputMask.
     * 
     * @return predicate for attribute inputMask
     */
    org.w3c.cci2.OptionalFeaturePredicate inputMask(
    );

    /**
     * Obtain predicate for attribute integerValue.
     * 
     * @return predicate for attribute integerValue
     */
    org.w3c.cci2.OptionalFeaturePredicate integerValue(
    );

    /**
     * Obtain predicate for attribute label.
     * 
     * @return predicate for attribute label
     */
    org.w3c.cci2.OptionalFeaturePredicate label(
    );

    /**
     * Obtain predicate for attribute lastEnteredAsDefault.
     * 
     * @return predicate for attribute lastEnteredAsDefault
     */
    org.w3c.cci2.OptionalFeaturePredicate lastEnteredAsDefault(
    );

    /**
     * Obtain predicate for attribute maxLen.
     * 
     * @return predicate for attribute maxLen
     */
    org.w3c.cci2.OptionalFeaturePredicate maxLen(
    );

    /**
     * Obtain predicate for attribute minLen.
     * 
     * @return predicate for attribute minLen
     */
    org.w3c.cci2.OptionalFeaturePredicate minLen(
    );

    /**
     * Obtain predicate for attribute need.
     * 
     * @return predicate for attribute need
     */
    org.w3c.cci2.OptionalFeaturePredicate need(
    );

    /**
     * Obtain predicate for attribute needLoad.
     * 
     * @return predicate for attribute needLoad
     */
    org.w3c.cci2.OptionalFeaturePredicate needLoad(
    );

    /**
     * Obtain predicate for attribute needUnload.
     * 
     * @return predicate for attribute needUnload
     */
    org.w3c.cci2.OptionalFeaturePredicate needUnload(
    );

    /**
     * Obtain order for attribute booleanValue.
     * 
     * @return order for attribute booleanValue
     */
    org.w3c.cci2.SimpleTypeOrder orderByBooleanValue(
    );

    /**
     * Obtain order for attribute configurationType.
     * 
     * @return order for attribute configurationType
     */
    org.w3c.cci2.StringTypeOrder orderByConfigurationType(
    );

    /**
     * Obtain order for attribute dataType.
     * 
     * @return order for attribute dataType
     */
    org.w3c.cci2.SimpleTypeOrder orderByDataType(
    );

    /**
     * Obtain order for attribute dateTimeValue.
     * 
     * @return order for attribute dateTimeValue
     */
    org.w3c.cci2.SimpleTypeOrder orderByDateTimeValue(
    );

    /**
     * Obtain order for attribute decimalValue.
     * 
     * @return order for attribute decimalValue
     */
    org.w3c.cci2.SimpleTypeOrder orderByDecimalValue(
    );

    /**
     * Obtain order for attribute editor.
     * 
     * @return order for attribute editor
     */
    org.w3c.cci2.SimpleTypeOrder orderByEditor(
    );

    /**
     * Obtain order for attribute inputMask.
     * 
     * @return order for attribute inputMask
     */
    org.w3c.cci2.StringTypeOrder orderByInputMask(
    );

    /**
     * Obtain order for attribute integerValue.
     * 
     * @return order for attribute integerValue
     */
    org.w3c.cci2.SimpleTypeOrder orderByIntegerValue(
    );

    /**
     * Obtain order for attribute label.
     * 
     * @return order for attribute label
     */
    org.w3c.cci2.StringTypeOrder orderByLabel(
    );

    /**
     * Obtain order for attribute lastEnteredAsDefault.
     * 
     * @return order for attribute lastEnteredAsDefault
     */
    org.w3c.cci2.SimpleTypeOrder orderByLastEnteredAsDefault(
    );

    /**
     * Obtain order for attribute maxLen.
     * 
     * @return order for attribute maxLen
     */
    org.w3c.cci2.SimpleTypeOrder orderByMaxLen(
    );

    /**
     * Obtain order for attribute minLen.
     * 
     * @return order for attribute minLen
     */
    org.w3c.cci2.SimpleTypeOrder orderByMinLen(
    );

    /**
     * Obtain order for attribute need.
     * 
     * @return order for attribute need
     */
    org.w3c.cci2.SimpleTypeOrder orderByNeed(
    );

    /**
     * Obtain order for attribute needLoad.
     * 
     * @return order for attribute needLoad
     */
    org.w3c.cci2.SimpleTypeOrder orderByNeedLoad(
    );

    /**
     * Obtain order for attribute needUnload.
     * 
     * @return order for attribute needUnload
     */
    org.w3c.cci2.SimpleTypeOrder orderByNeedUnload(
    );

    /**
     * Obtain order for attribute priority.
     * 
     * @return order for attribute priority
     */
    org.w3c.cci2.SimpleTypeOrder orderByPriority(
    );

    /**
     * Obtain order for attribute stringValue.
     * 
     * @return order for attribute stringValue
     */
    org.w3c.cci2.StringTypeOrder orderByStringValue(
    );

    /**
     * Obtain order for attribute uom.
     * 
     * @return order for attribute uom
     */
    org.w3c.cci2.StringTypeOrder orderByUom(
    );

    /**
     * Obtain order for attribute valueMap.
     * 
     * @return order for attribute valueMap
     */
    org.w3c.cci2.StringTypeOrder orderByValueMap(
    );

    /**
     * Obtain predicate for attribute priority.
     * 
     * @return predicate for attribute priority
     */
    org.w3c.cci2.OptionalFeaturePredicate priority(
    );

    /**
     * Obtain predicate for attribute stringValue.
     * 
     * @return predicate for attribute stringValue
     */
    org.w3c.cci2.OptionalFeaturePredicate stringValue(
    );

    /**
     * Obtain predicate for attribute booleanValue.
     * 
     * @return predicate for attribute booleanValue
     */
    org.w3c.cci2.BooleanTypePredicate thereExistsBooleanValue(
    );

    /**
     * Obtain predicate for attribute dateTimeValue.
     * 
     * @return predicate for attribute dateTimeValue
     */
    org.w3c.cci2.ComparableTypePredicate<java.util.Date> thereExistsDateTimeValue(
    );

    /**
     * Obtain predicate for attribute decimalValue.
     * 
     * @return predicate for attribute decimalValue
     */
    org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsDecimalValue(
    );

    /**
     * Obtain predicate for attribute inputMask.
     * 
     * @return predicate for attribute inputMask
     */
    org.w3c.cci2.StringTypePredicate thereExistsInputMask(
    );

    /**
     * Obtain predicate for attribute integerValue.
     * 
     * @return predicate for attribute integerValue
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsIntegerValue(
    );

    /**
     * Obtain predicate for attribute label.
     * 
     * @return predicate for attribute label
     */
    org.w3c.cci2.StringTypePredicate thereExistsLabel(
    );

    /**
     * Obtain predicate for attribute lastEnteredAsDefault.
     * 
     * @return predicate for attribute lastEnteredAsDefault
     */
    org.w3c.cci2.BooleanTypePredicate thereExistsLastEnteredAsDefault(
    );

    /**
     * Obtain predicate for attribute maxLen.
     * 
     * @return predicate for attribute maxLen
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsMaxLen(
    );

    /**
     * Obtain predicate for attribute minLen.
     * 
     * @return predicate for attribute minLen
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsMinLen(
    );

    /**
     * Obtain predicate for attribute need.
     * 
     * @return predicate for attribute need
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsNeed(
    );

    /**
     * Obtain predicate for attribute needLoad.
     * 
     * @return predicate for attribute needLoad
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsNeedLoad(
    );

    /**
     * Obtain predicate for attribute needUnload.
     * 
     * @return predicate for attribute needUnload
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsNeedUnload(
    );

    /**
     * Obtain predicate for attribute priority.
     * 
     * @return predicate for attribute priority
     */
    org.w3c.cci2.ComparableTypePredicate<Short> thereExistsPriority(
    );

    /**
     * Obtain predicate for attribute stringValue.
     * 
     * @return predicate for attribute stringValue
     */
    org.w3c.cci2.StringTypePredicate thereExistsStringValue(
    );

    /**
     * Obtain predicate for attribute uom.
     * 
     * @return predicate for attribute uom
     */
    org.w3c.cci2.StringTypePredicate thereExistsUom(
    );

    /**
     * Obtain predicate for attribute valueMap.
     * 
     * @return predicate for attribute valueMap
     */
    org.w3c.cci2.StringTypePredicate thereExistsValueMap(
    );

    /**
     * Obtain predicate for attribute uom.
     * 
     * @return predicate for attribute uom
     */
    org.w3c.cci2.OptionalFeaturePredicate uom(
    );

    /**
     * Obtain predicate for attribute valueMap.
     * 
     * @return predicate for attribute valueMap
     */
    org.w3c.cci2.OptionalFeaturePredicate valueMap(
    );

}
