package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The contract type.
 * 
 */
public interface ContractTypeT {

    /**
     * Get attribute values.
     * 
     * @return list of values
     */
    java.util.List<Integer> getAddOn(
    );

    /**
     * Allow backdating.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Integer getAllowedBackdatingDays(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Integer getCalculationRule(
    );

    /**
     * The id of the client group.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getClientGroupId(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getClientGroupName(
    );

    /**
     * The list of config items.
     * 
     * @return list of values
     */
    <T extends ConfigItemT> java.util.List<T> getConfiguration(
    );

    /**
     * The id of the contract type.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getContractTypeId(
    );

    /**
     * The basic contract type.
     * 
     * @return attribute value
     */
    short getContractTypeType(
    );

    /**
     * The extended product classification id.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getExtendedProductClassificationId(
    );

    /**
     * The inventory bookings.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Short getInventoryBookings(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getName(
    );

    /**
     * The id of the order group.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getOrderGroupId(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getOrderGroupName(
    );

    /**
     * The order product classification id.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getOrderProductClassificationId(
    );

    /**
     * The position creation type.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Integer getPositionCreation(
    );

    /**
     * The position template.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getPositionTemplate(
    );

    /**
     * The priority.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Short getPriority(
    );

    /**
     * The product classification id for the automatic products.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getProductClassificationAutoId(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getProductClassificationAutoName(
    );

    /**
     * The product classification id.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getProductClassificationId(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getProductClassificationName(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Integer getProductsNewerThan(
    );

    /**
     * The related product classification id.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getRelatedProductClassificationId(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getRelatedProductClassificationName(
    );

    /**
     * Report types.
     * 
     * @return attribute value
     */
    int getReportType(
    );

    /**
     * The id of the thirdparty group.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getThirdpartyGroupId(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getThirdpartyGroupName(
    );

    /**
     * The label to be used as header for the thirdparty field.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getThirdpartyLabel(
    );

    /**
     * The time lag.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Integer getTimeLag(
    );

    /**
     * Get attribute values.
     * 
     * @return list of values
     */
    java.util.List<Integer> getUsage(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Boolean isCanCreateOrder(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Boolean isCanCreateRelatedProduct(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Boolean isCanReopenReport(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Boolean isCopyOrderPositions(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Boolean isCreateDispoPositionsWithQuantity(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Boolean isInsertFromMemoList(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Boolean isNonDeliminatedProductSelection(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Boolean isPartnerNavigationEnabled(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Boolean isPartnerSpecificPositionSelection(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Boolean isRelatedProductIsCustomerSpecific(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Boolean isShortenedPositionCreation(
    );

    /**
     * Sticky.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Boolean isSticky(
    );

    /**
     * Member identifiers for ContractTypeT.
     * 
     */
    enum Member {
    
        /**
         * There is one constant per attribute of ContractTypeT, in alphabetical order. Boolean
         * flags such as canCreateOrder are named without the is prefix of their accessors.
         * Inserting a constant shifts the ordinal of every later one.
         */
        addOn,
        allowedBackdatingDays,
        calculationRule,
        /**
         * canCreateOrder and the other flags return a Boolean wrapper, so each may be null, which
         * is distinct from false.
         */
        canCreateOrder,
        canCreateRelatedProduct,
        canReopenReport,
        clientGroupId,
        /**
         * Several ids come with a matching name attribute, such as clientGroupId and
         * clientGroupName; both are optional and listed as separate members.
         */
        clientGroupName,
        /**
         * configuration is a list of ConfigItemT, the same item type used by contracts and
         * contract positions.
         */
        configuration,
        contractTypeId,
        /**
         * contractTypeType is a primitive short and so always has a value, while contractTypeId
         * may be null.
         */
        contractTypeType,
        copyOrderPositions,
        createDispoPositionsWithQuantity,
        extendedProductClassificationId,
        insertFromMemoList,
        /**
         * inventoryBookings and priority are Short wrappers, not primitives, and may be null.
         */
        inventoryBookings,
        name,
        nonDeliminatedProductSelection,
        orderGroupId,
        orderGroupName,
        orderProductClassificationId,
        partnerNavigationEnabled,
        partnerSpecificPositionSelection,
        /**
         * positionCreation, timeLag, calculationRule, allowedBackdatingDays and productsNewerThan
         * are Integer wrappers that may be null.
         */
        positionCreation,
        positionTemplate,
        priority,
        /**
         * productClassificationAutoId and productClassificationAutoName are distinct from
         * productClassificationId and productClassificationName; each pair is optional.
         */
        productClassificationAutoId,
        productClassificationAutoName,
        productClassificationId,
        productClassificationName,
        productsNewerThan,
        relatedProductClassificationId,
        relatedProductClassificationName,
        relatedProductIsCustomerSpecific,
        /**
         * reportType is a primitive int, so unlike most attributes here it is never null.
         */
        reportType,
        shortenedPositionCreation,
        sticky,
        thirdpartyGroupId,
        thirdpartyGroupName,
        /**
         * thirdpartyLabel is an optional String and is not paired with an id, unlike
         * thirdpartyGroupId and thirdpartyGroupName.
         */
        thirdpartyLabel,
        timeLag,
        /**
         * usage, like addOn, is a list of Integer values rather than a single value; it is last,
         * so a new attribute sorting after it takes the semicolon.
         */
        usage;
    
    }

}
