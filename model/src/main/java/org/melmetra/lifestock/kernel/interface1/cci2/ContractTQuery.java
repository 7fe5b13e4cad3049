package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * Predicate class for ContractT.
 * 
 */
public interface ContractTQuery
    extends org.w3c.cci2.AnyTypePredicate {

    /**
     * Obtain predicate for attribute comment.
     * 
     * @return predicate for attribute comment
     */
    org.w3c.cci2.OptionalFeaturePredicate comment(
    );

    /**
     * Obtain predicate for attribute configuration.
     * 
     * @return predicate for attribute configuration
     */
    org.w3c.cci2.MultivaluedFeaturePredicate configuration(
    );

    /**
     * Obtain predicate for attribute contractDate.
     * 
     * @return predicate for attribute contractDate
     */
    org.w3c.cci2.ComparableTypePredicate<java.util.Date> contractDate(
    );

    /**
     * Obtain predicate for attribute contractId.
     * 
     * @return predicate for attribute contractId
     */
    org.w3c.cci2.StringTypePredicate contractId(
    );

    /**
     * Obtain predicate for attribute comment.
     * 
     * @return predicate for attribute comment
     */
    org.w3c.cci2.StringTypePredicate forAllComment(
    );

    /**
     * Obtain predicate for attribute configuration.
     * 
     * @return predicate for attribute configuration
     */
    ConfigItemTQuery forAllConfiguration(
    );

    /**
     * Obtain predicate for attribute mediaIds.
     * 
     * @return predicate for attribute mediaIds
     */
    org.w3c.cci2.StringTypePredicate forAllMediaIds(
    );

    /**
     * Obtain predicate for attribute orderId.
     * 
     * @return predicate for attribute orderId
     */
    org.w3c.cci2.StringTypePredicate forAllOrderId(
    );

    /**
     * Obtain predicate for attribute paidAmount.
     * 
     * @return predicate for attribute paidAmount
     */
    org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllPaidAmount(
    );

    /**
     * Obtain predicate for attribute partnerId.
     * 
     * @return predicate for attribute partnerId
     */
    org.w3c.cci2.StringTypePredicate forAllPartnerId(
    );

    /**
     * Obtain predicate for attribute paymentTerms.
     * 
     * @return predicate for attribute paymentTerms
     */
    org.w3c.cci2.ComparableTypePredicate<Short> forAllPaymentTerms(
    );

    /**
     * Obtain predicate for attribute positions.
     * 
     * @return predicate for attribute positions
     */
    ContractPositionTQuery forAllPositions(
    );

    /**
     * Obtain predicate for attribute relatedProductId.
     * 
     * @return predicate for attribute relatedProductId
     */
    org.w3c.cci2.StringTypePredicate forAllRelatedProductId(
    );

    /**
     * Obtain predicate for attribute reporterId.
     * 
     * @return predicate for attribute reporterId
     */
    org.w3c.cci2.StringTypePredicate forAllReporterId(
    );

    /**
     * Obtain predicate for attribute resourceId.
     * 
     * @return predicate for attribute resourceId
     */
    org.w3c.cci2.StringTypePredicate forAllResourceId(
    );

    /**
     * Obtain predicate for attribute routeId.
     * 
     * @return predicate for attribute routeId
     */
    org.w3c.cci2.StringTypePredicate forAllRouteId(
    );

    /**
     * Obtain predicate for attribute routePlannedExecutionAt.
     * 
     * @return predicate for attribute routePlannedExecutionAt
     */
    org.w3c.cci2.ComparableTypePredicate<java.util.Date> forAllRoutePlannedExecutionAt(
    );

    /**
     * Obtain predicate for attribute thirdpartyId.
     * 
     * @return predicate for attribute thirdpartyId
     */
    org.w3c.cci2.StringTypePredicate forAllThirdpartyId(
    );

    /**
     * Obtain predicate for attribute totalAmountIncludingTax.
     * 
     * @return predicate for attribute totalAmountIncludingTax
     */
    org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllTotalAmountIncludingTax(
    );

    /**
     * Obtain predicate for attribute mediaIds.
     * 
     * @return predicate for attribute mediaIds
     */
    org.w3c.cci2.MultivaluedFeaturePredicate mediaIds(
    );

    /**
     * Obtain predicate for attribute operation.
     * 
     * @return predicate for attribute operation
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> operation(
    );

    /**
     * Obtain order for attribute comment.
     * 
     * @return order for attribute comment
     */
    org.w3c.cci2.StringTypeOrder orderByComment(
    );

    /**
     * Obtain order for attribute contractDate.
     * 
     * @return order for attribute contractDate
     */
    org.w3c.cci2.SimpleTypeOrder orderByContractDate(
    );

    /**
     * Obtain order for attribute contractId.
     * 
     * @return order for attribute contractId
     */
    org.w3c.cci2.StringTypeOrder orderByContractId(
    );

    /**
     * Obtain order for attribute operation.
     * 
     * @return order for attribute operation
     */
    org.w3c.cci2.SimpleTypeOrder orderByOperation(
    );

    /**
     * Obtain order for attribute orderId.
     * 
     * @return order for attribute orderId
     */
    org.w3c.cci2.StringTypeOrder orderByOrderId(
    );

    /**
     * Obtain order for attribute paidAmount.
     * 
     * @return order for attribute paidAmount
     */
    org.w3c.cci2.SimpleTypeOrder orderByPaidAmount(
    );

    /**
     * Obtain order for attribute partnerId.
     * 
     * @return order for attribute partnerId
     */
    org.w3c.cci2.StringTypeOrder orderByPartnerId(
    );

    /**
     * Obtain order for attribute paymentTerms.
     * 
     * @return order for attribute paymentTerms
     */
    org.w3c.cci2.SimpleTypeOrder orderByPaymentTerms(
    );

    /**
     * Obtain order for attribute pending.
     * 
     * @return order for attribute pending
     */
    org.w3c.cci2.SimpleTypeOrder orderByPending(
    );

    /**
     * Obtain order for attribute relatedProductId.
     * 
     * @return order for attribute relatedProductId
     */
    org.w3c.cci2.StringTypeOrder orderByRelatedProductId(
    );

    /**
     * Obtain order for attribute reporterId.
     * 
     * @return order for attribute reporterId
     */
    org.w3c.cci2.StringTypeOrder orderByReporterId(
    );

    /**
     * Obtain order for attribute resourceId.
     * 
     * @return order for attribute resourceId
     */
    org.w3c.cci2.StringTypeOrder orderByResourceId(
    );

    /**
     * Obtain order for attribute routeId.
     * 
     * @return order for attribute routeId
     */
    org.w3c.cci2.StringTypeOrder orderByRouteId(
    );

    /**
     * Obtain order for attribute routePlannedExecutionAt.
     * 
     * @return order for attribute routePlannedExecutionAt
     */
    org.w3c.cci2.SimpleTypeOrder orderByRoutePlannedExecutionAt(
    );

    /**
     * Obtain order for attribute thirdpartyId.
     * 
     * @return order for attribute thirdpartyId
     */
    org.w3c.cci2.StringTypeOrder orderByThirdpartyId(
    );

    /**
     * Obtain order for attribute totalAmountIncludingTax.
     * 
     * @return order for attribute totalAmountIncludingTax
     */
    org.w3c.cci2.SimpleTypeOrder orderByTotalAmountIncludingTax(
    );

    /**
     * Obtain order for attribute typeId.
     * 
     * @return order for attribute typeId
     */
    org.w3c.cci2.StringTypeOrder orderByTypeId(
    );

    /**
     * Obtain predicate for attribute orderId.
     * 
     * @return predicate for attribute orderId
     */
    org.w3c.cci2.OptionalFeaturePredicate orderId(
    );

    /**
     * Obtain predicate for attribute paidAmount.
     * 
     * @return predicate for attribute paidAmount
     */
    org.w3c.cci2.OptionalFeaturePredicate paidAmount(
    );

    /**
     * Obtain predicate for attribute partnerId.
     * 
     * @return predicate for attribute partnerId
     */
    org.w3c.cci2.OptionalFeaturePredicate partnerId(
    );

    /**
     * Obtain predicate for attribute paymentTerms.
     * 
     * @return predicate for attribute paymentTerms
     */
    org.w3c.cci2.OptionalFeaturePredicate paymentTerms(
    );

    /**
     * Obtain predicate for attribute pending.
     * 
     * @return predicate for attribute pending
     */
    org.w3c.cci2.BooleanTypePredicate pending(
    );

    /**
     * Obtain predicate for attribute positions.
     * 
     * @return predicate for attribute positions
     */
    org.w3c.cci2.MultivaluedFeaturePredicate positions(
    );

    /**
     * Obtain predicate for attribute relatedProductId.
     * 
     * @return predicate for attribute relatedProductId
     */
    org.w3c.cci2.OptionalFeaturePredicate relatedProductId(
    );

    /**
     * Obtain predicate for attribute reporterId.
     * 
     * @return predicate for attribute reporterId
     */
    org.w3c.cci2.OptionalFeaturePredicate reporterId(
    );

    /**
     * Obtain predicate for attribute resourceId.
     * 
     * @return predicate for attribute resourceId
     */
    org.w3c.cci2.OptionalFeaturePredicate resourceId(
    );

    /**
     * Obtain predicate for attribute routeId.
     * 
     * @return predicate for attribute routeId
     */
    org.w3c.cci2.OptionalFeaturePredicate routeId(
    );

    /**
     * Obtain predicate for attribute routePlannedExecutionAt.
     * 
     * @return predicate for attribute routePlannedExecutionAt
     */
    org.w3c.cci2.OptionalFeaturePredicate routePlannedExecutionAt(
    );

    /**
     * Obtain predicate for attribute comment.
     * 
     * @return predicate for attribute comment
     */
    org.w3c.cci2.StringTypePredicate thereExistsComment(
    );

    /**
     * Obtain predicate for attribute configuration.
     * 
     * @return predicate for attribute configuration
     */
    ConfigItemTQuery thereExistsConfiguration(
    );

    /**
     * Obtain predicate for attribute mediaIds.
     * 
     * @return predicate for attribute mediaIds
     */
    org.w3c.cci2.StringTypePredicate thereExistsMediaIds(
    );

    /**
     * Obtain predicate for attribute orderId.
     * 
     * @return predicate for attribute orderId
     */
    org.w3c.cci2.StringTypePredicate thereExistsOrderId(
    );

    /**
     * Obtain predicate for attribute paidAmount.
     * 
     * @return predicate for attribute paidAmount
     */
    org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsPaidAmount(
    );

    /**
     * Obtain predicate for attribute partnerId.
     * 
     * @return predicate for attribute partnerId
     */
    org.w3c.cci2.StringTypePredicate thereExistsPartnerId(
    );

    /**
     * Obtain predicate for attribute paymentTerms.
     * 
     * @return predicate for attribute paymentTerms
     */
    org.w3c.cci2.ComparableTypePredicate<Short> thereExistsPaymentTerms(
    );

    /**
     * Obtain predicate for attribute positions.
     * 
     * @return predicate for attribute positions
     */
    ContractPositionTQuery thereExistsPositions(
    );

    /**
     * Obtain predicate for attribute relatedProductId.
     * 
     * @return predicate for attribute relatedProductId
     */
    org.w3c.cci2.StringTypePredicate thereExistsRelatedProductId(
    );

    /**
     * Obtain predicate for attribute reporterId.
     * 
     * @return predicate for attribute reporterId
     */
    org.w3c.cci2.StringTypePredicate thereExistsReporterId(
    );

    /**
     * Obtain predicate for attribute resourceId.
     * 
     * @return predicate for attribute resourceId
     */
    org.w3c.cci2.StringTypePredicate thereExistsResourceId(
    );

    /**
     * Obtain predicate for attribute routeId.
     * 
     * @return predicate for attribute routeId
     */
    org.w3c.cci2.StringTypePredicate thereExistsRouteId(
    );

    /**
     * Obtain predicate for attribute routePlannedExecutionAt.
     * 
     * @return predicate for attribute routePlannedExecutionAt
     */
    org.w3c.cci2.ComparableTypePredicate<java.util.Date> thereExistsRoutePlannedExecutionAt(
    );

    /**
     * Obtain predicate for attribute thirdpartyId.
     * 
     * @return predicate for attribute thirdpartyId
     */
    org.w3c.cci2.StringTypePredicate thereExistsThirdpartyId(
    );

    /**
     * Obtain predicate for attribute totalAmountIncludingTax.
     * 
     * @return predicate for attribute totalAmountIncludingTax
     */
    org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsTotalAmountIncludingTax(
    );

    /**
     * Obtain predicate for attribute thirdpartyId.
     * 
     * @return predicate for attribute thirdpartyId
     */
    org.w3c.cci2.OptionalFeaturePredicate thirdpartyId(
    );

    /**
     * Obtain predicate for attribute totalAmountIncludingTax.
     * 
     * @return predicate for attribute totalAmountIncludingTax
     */
    org.w3c.cci2.OptionalFeaturePredicate totalAmountIncludingTax(
    );

    /**
     * Obtain predicate for attribute typeId.
     * 
     * @return predicate for attribute typeId
     */
    org.w3c.cci2.StringTypePredicate typeId(
    );

}
