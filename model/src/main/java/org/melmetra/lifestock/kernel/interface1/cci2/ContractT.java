package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The contract type.
 * 
 */
public interface ContractT {

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getComment(
    );

    /**
     * The list of config items.
     * 
     * @return list of values
     */
    <T extends ConfigItemT> java.util.List<T> getConfiguration(
    );

    /**
     * Get attribute value. Mandatory.
     * 
     * @return attribute value
     */
    java.util.Date getContractDate(
    );

    /**
     * Get attribute value. Mandatory.
     * 
     * @return attribute value
     */
    String getContractId(
    );

    /**
     * The list of media ids.
     * 
     * @return list of values
     */
    java.util.List<String> getMediaIds(
    );

    /**
     * Operations.
     * 
     * @return attribute value
     */
    int getOperation(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getOrderId(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    java.math.BigDecimal getPaidAmount(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getPartnerId(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Short getPaymentTerms(
    );

    /**
     * The list of positions.
     * 
     * @return list of values
     */
    <T extends ContractPositionT> java.util.List<T> getPositions(
    );

    /**
     * The id of a related product.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getRelatedProductId(
    );

    /**
     * The id of the contractReporter.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getReporterId(
    );

    /**
     * The id of the resource.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getResourceId(
    );

    /**
     * The id of the related route if any.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getRouteId(
    );

    /**
     * The planned execution date of the related route.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    java.util.Date getRoutePlannedExecutionAt(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getThirdpartyId(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    java.math.BigDecimal getTotalAmountIncludingTax(
    );

    /**
     * Get attribute value. Mandatory.
     * 
     * @return attribute value
     */
    String getTypeId(
    );

    /**
     * Whether the contract is pending.
     * 
     * @return attribute value
     */
    boolean isPending(
    );

    /**
     * Member identifiers for ContractT.
     * 
     */
    enum Member {
    
        /**
         * There is one constant per attribute of ContractT, sorted by name; a constant's name() is
         * the attribute name, so renaming one breaks that match.
         */
        comment,
        configuration,
        /**
         * contractDate, contractId and typeId are the mandatory attributes; most others may be
         * null.
         */
        contractDate,
        contractId,
        /**
         * mediaIds, configuration and positions are list-valued; the other attributes hold one
         * value.
         */
        mediaIds,
        /**
         * operation is a primitive int, so it is never null; the same holds for pending.
         */
        operation,
        orderId,
        paidAmount,
        partnerId,
        paymentTerms,
        /**
         * The constant is named pending while its accessor is isPending, following the boolean
         * getter convention.
         */
        pending,
        positions,
        relatedProductId,
        reporterId,
        resourceId,
        /**
         * routePlannedExecutionAt is a Date and may be null, like routeId.
         */
        routeId,
        routePlannedExecutionAt,
        thirdpartyId,
        totalAmountIncludingTax,
        /**
         * typeId is last alphabetically; a new attribute sorting after it goes below and takes the
         * semicolon.
         */
        typeId;
    
    }

}
