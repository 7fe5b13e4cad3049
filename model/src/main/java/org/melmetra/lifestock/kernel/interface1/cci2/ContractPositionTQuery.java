package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * Predicate class for ContractPositionT.
 * 
 */
public interface ContractPositionTQuery
    extends org.w3c.cci2.AnyTypePredicate {

    /**
     * Obtain predicate for attribute assignedEan.
     * 
     * @return predicate for attribute assignedEan
     */
    org.w3c.cci2.OptionalFeaturePredicate assignedEan(
    );

    /**
     * Obtain predicate for attribute configuration.
     * 
     * @return predicate for attribute configuration
     */
    org.w3c.cci2.MultivaluedFeaturePredicate configuration(
    );

    /**
     * Obtain predicate for attribute discountPercent.
     * 
     * @return predicate for attribute discountPercent
     */
    org.w3c.cci2.OptionalFeaturePredicate discountPercent(
    );

    /**
     * Obtain predicate for attribute assignedEan.
     * 
     * @return predicate for attribute assignedEan
     */
    org.w3c.cci2.StringTypePredicate forAllAssignedEan(
    );

    /**
     * Obtain predicate for attribute configuration.
     * 
     * @return predicate for attribute configuration
     */
    ConfigItemTQuery forAllConfiguration(
    );

    /**
     * Obtain predicate for attribute discountPercent.
     * 
     * @return predicate for attribute discountPercent
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> forAllDiscountPercent(
    );

    /**
     * Obtain predicate for attribute location.
     * 
     * @return predicate for attribute location
     */
    org.w3c.cci2.StringTypePredicate forAllLocation(
    );

    /**
     * Obtain predicate for attribute orderPositionId.
     * 
     * @return predicate for attribute orderPositionId
     */
    org.w3c.cci2.StringTypePredicate forAllOrderPositionId(
    );

    /**
     * Obtain predicate for attribute pricePerUnit.
     * 
     * @return predicate for attribute pricePerUnit
     */
    org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllPricePerUnit(
    );

    /**
     * Obtain predicate for attribute transportGroup.
     * 
     * @return predicate for attribute transportGroup
     */
    org.w3c.cci2.StringTypePredicate forAllTransportGroup(
    );

    /**
     * Obtain predicate for attribute location.
     * 
     * @return predicate for attribute location
     */
    org.w3c.cci2.OptionalFeaturePredicate location(
    );

    /**
     * Obtain predicate for attribute name.
     * 
     * @return predicate for attribute name
     */
    org.w3c.cci2.StringTypePredicate name(
    );

    /**
     * Obtain order for attribute assignedEan.
     * 
     * @return order for attribute assignedEan
     */
    org.w3c.cci2.StringTypeOrder orderByAssignedEan(
    );

    /**
     * Obtain order for attribute discountPercent.
     * 
     * @return order for attribute discountPercent
     */
    org.w3c.cci2.SimpleTypeOrder orderByDiscountPercent(
    );

    /**
     * Obtain order for attribute location.
     * 
     * @return order for attribute location
     */
    org.w3c.cci2.StringTypeOrder orderByLocation(
    );

    /**
     * Obtain order for attribute name.
     * 
     * @return order for attribute name
     */
    org.w3c.cci2.StringTypeOrder orderByName(
    );

    /**
     * Obtain order for attribute orderPositionId.
     * 
     * @return order for attribute orderPositionId
     */
    org.w3c.cci2.StringTypeOrder orderByOrderPositionId(
    );

    /**
     * Obtain order for attribute positionId.
     * 
     * @return order for attribute positionId
     */
    org.w3c.cci2.StringTypeOrder orderByPositionId(
    );

    /**
     * Obtain order for attribute pricePerUnit.
     * 
     * @return order for attribute pricePerUnit
     */
    org.w3c.cci2.SimpleTypeOrder orderByPricePerUnit(
    );

    /**
     * Obtain order for attribute productId.
     * 
     * @return order for attribute productId
     */
    org.w3c.cci2.StringTypeOrder orderByProductId(
    );

    /**
     * Obtain order for attribute quantity.
     * 
     * @return order for attribute quantity
     */
    org.w3c.cci2.SimpleTypeOrder orderByQuantity(
    );

    /**
     * Obtain order for attribute transportGroup.
     * 
     * @return order for attribute transportGroup
     */
    org.w3c.cci2.StringTypeOrder orderByTransportGroup(
    );

    /**
     * Obtain predicate for attribute orderPositionId.
     * 
     * @return predicate for attribute orderPositionId
     */
    org.w3c.cci2.OptionalFeaturePredicate orderPositionId(
    );

    /**
     * Obtain predicate for attribute positionId.
     * 
     * @return predicate for attribute positionId
     */
    org.w3c.cci2.StringTypePredicate positionId(
    );

    /**
     * Obtain predicate for attribute pricePerUnit.
     * 
     * @return predicate for attribute pricePerUnit
     */
    org.w3c.cci2.OptionalFeaturePredicate pricePerUnit(
    );

    /**
     * Obtain predicate for attribute productId.
     * 
     * @return predicate for attribute productId
     */
    org.w3c.cci2.StringTypePredicate productId(
    );

    /**
     * Obtain predicate for attribute quantity.
     * 
     * @return predicate for attribute quantity
     */
    org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> quantity(
    );

    /**
     * Obtain predicate for attribute assignedEan.
     * 
     * @return predicate for attribute assignedEan
     */
    org.w3c.cci2.StringTypePredicate thereExistsAssignedEan(
    );

    /**
     * Obtain predicate for attribute configuration.
     * 
     * @return predicate for attribute configuration
     */
    ConfigItemTQuery thereExistsConfiguration(
    );

    /**
     * Obtain predicate for attribute discountPercent.
     * 
     * @return predicate for attribute discountPercent
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> thereExistsDiscountPercent(
    );

    /**
     * Obtain predicate for attribute location.
     * 
     * @return predicate for attribute location
     */
    org.w3c.cci2.StringTypePredicate thereExistsLocation(
    );

    /**
     * Obtain predicate for attribute orderPositionId.
     * 
     * @return predicate for attribute orderPositionId
     */
    org.w3c.cci2.StringTypePredicate thereExistsOrderPositionId(
    );

    /**
     * Obtain predicate for attribute pricePerUnit.
     * 
     * @return predicate for attribute pricePerUnit
     */
    org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsPricePerUnit(
    );

    /**
     * Obtain predicate for attribute transportGroup.
     * 
     * @return predicate for attribute transportGroup
     */
    org.w3c.cci2.StringTypePredicate thereExistsTransportGroup(
    );

    /**
     * Obtain predicate for attribute transportGroup.
     * 
     * @return predicate for attribute transportGroup
     */
    org.w3c.cci2.OptionalFeaturePredicate transportGroup(
    );

}
