package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The contract position type.
 * 
 */
public interface ContractPositionT {

    /**
     * The assigned ean.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getAssignedEan(
    );

    /**
     * The list of config items.
     * 
     * @return list of values
     */
    <T extends ConfigItemT> java.util.List<T> getConfiguration(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    Integer getDiscountPercent(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getLocation(
    );

    /**
     * Get attribute value. Mandatory.
     * 
     * @return attribute value
     */
    String getName(
    );

    /**
     * The id of the order position.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getOrderPositionId(
    );

    /**
     * Get attribute value. Mandatory.
     * 
     * @return attribute value
     */
    String getPositionId(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    java.math.BigDecimal getPricePerUnit(
    );

    /**
     * Get attribute value. Mandatory.
     * 
     * @return attribute value
     */
    String getProductId(
    );

    /**
     * Get attribute value. Mandatory.
     * 
     * @return attribute value
     */
    java.math.BigDecimal getQuantity(
    );

    /**
     * Get attribute value. Optional.
     * 
     * @return attribute value, possibly <code>null</code>
     */
    String getTransportGroup(
    );

    /**
     * Member identifiers for ContractPositionT.
     * 
     */
    enum Member {
    
        /**
         * Constants follow the alphabetical order of attribute names, one per getter; keep new
         * entries sorted, and note that inserting one shifts every later ordinal.
         */
        assignedEan,
        /**
         * configuration is multivalued: getConfiguration returns a list of ConfigItemT rather than
         * a single value.
         */
        configuration,
        discountPercent,
        location,
        name,
        orderPositionId,
        /**
         * positionId is mandatory, while orderPositionId may be null.
         */
        positionId,
        pricePerUnit,
        productId,
        /**
         * quantity is mandatory, unlike pricePerUnit and discountPercent, which may be null.
         */
        quantity,
        transportGroup;
    
    }

}
