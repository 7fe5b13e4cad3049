package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * The ContractTypeT interface represents a ContractType.
 * 
 */
public interface ContractTypeT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.ContractTypeT {

    /**
     * Allowed backdating days.
     * 
     */
    public Integer getAllowedBackdatingDays(
    );

    /**
     * Calculation rule.
     * 
     */
    public Integer getCalculationRule(
    );

    /**
     * Client group id.
     * 
     */
    public String getClientGroupId(
    );

    /**
     * Client group name.
     * 
     */
    public String getClientGroupName(
    );

    /**
     * Configuration items.
     * 
     */
    public java.util.List<ConfigItemT> getConfiguration(
    );

    /**
     * Type id.
     * 
     */
    public String getContractTypeId(
    );

    /**
     * Type.
     * 
     */
    public short getContractTypeType(
    );

    /**
     * Extended product classification id.
     * 
     */
    public String getExtendedProductClassificationId(
    );

    /**
     * Inventory bookings.
     * 
     */
    public Short getInventoryBookings(
    );

    /**
     * Name
     * 
     */
    public String getName(
    );

    /**
     * Order group id.
     * 
     */
    public String getOrderGroupId(
    );

    /**
     * Order group name.
     * 
     */
    public String getOrderGroupName(
    );

    /**
     * Order product classification id for order positions.
     * 
     */
    public String getOrderProductClassificationId(
    );

    /**
     * Position creation.
     * 
     */
    public Integer getPositionCreation(
    );

    /**
     * Configurable position template.
     * 
     */
    public String getPositionTemplate(
    );

    /**
     * Priority.
     * 
     */
    public Short getPriority(
    );

    /**
     * Product classification (automatic) id.
     * 
     */
    public String getProductClassificationAutoId(
    );

    /**
     * Product classification (automatic) name.
     * 
     */
    public String getProductClassificationAutoName(
    );

    /**
     * Product classification id.
     * 
     */
    public String getProductClassificationId(
    );

    /**
     * Product classification name.
     * 
     */
    public String getProductClassificationName(
    );

    /**
     * Products newer than.
     * 
     */
    public Integer getProductsNewerThan(
    );

    /**
     * Related product classification id.
     * 
     */
    public String getRelatedProductClassificationId(
    );

    /**
     * Related product classification name.
     * 
     */
    public String getRelatedProductClassificationName(
    );

    /**
     * Report type.
     * 
     */
    public int getReportType(
    );

    /**
     * Third party group id.
     * 
     */
    public String getThirdpartyGroupId(
    );

    /**
     * Third party group name.
     * 
     */
    public String getThirdpartyGroupName(
    );

    /**
     * Third party label.
     * 
     */
    public String getThirdpartyLabel(
    );

    /**
     * Time lag.
     * 
     */
    public Integer getTimeLag(
    );

    /**
     * Flag indicating if orders can be created.
     * 
     */
    public Boolean isCanCreateOrder(
    );

    /**
     * Flag indicating if related products can be created.
     * 
     */
    public Boolean isCanCreateRelatedProduct(
    );

    /**
     * Flag indicating if reports can be reopened.
     * 
     */
    public Boolean isCanReopenReport(
    );

    /**
     * Flag indicating if order positions are copied.
     * 
     */
    public Boolean isCopyOrderPositions(
    );

    /**
     * Create order positions whose quantity is dispatched.
     * 
     */
    public Boolean isCreateDispoPositionsWithQuantity(
    );

    /**
     * Enable insert from list of memos.
     * 
     */
    public Boolean isInsertFromMemoList(
    );

    /**
     * Flag indicating non-delimited product selection.
     * 
     */
    public Boolean isNonDeliminatedProductSelection(
    );

    /**
     * Flag indicating if partner navigation is enabled.
     * 
     */
    public Boolean isPartnerNavigationEnabled(
    );

    /**
     * Flag indicating partner specific position selection.
     * 
     */
    public Boolean isPartnerSpecificPositionSelection(
    );

    /**
     * Flag indicating if related product is customer specific.
     * 
     */
    public Boolean isRelatedProductIsCustomerSpecific(
    );

    /**
     * Flag indicating shortened position creation.
     * 
     */
    public Boolean isShortenedPositionCreation(
    );

    /**
     * Flag indicating if contract type is sticky.
     * 
     */
    public Boolean isSticky(
    );

}
