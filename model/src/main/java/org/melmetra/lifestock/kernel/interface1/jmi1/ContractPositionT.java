package org.melmetra.lifestock.kernel.interface1.jmi1;

import java.math.BigDecimal;

/**
 * A contract position.
 * 
 */
public interface ContractPositionT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.ContractPositionT {

    /**
     * Assigned ean.
     * 
     */
    public String getAssignedEan(
    );

    /**
     * Discount percent.
     * 
     */
    public Integer getDiscountPercent(
    );

    /**
     * Location.
     * 
     */
    public String getLocation(
    );

    /**
     * Name.
     * 
     */
    public String getName(
    );

    /**
     * Order position id.
     * 
     */
    public String getOrderPositionId(
    );

    /**
     * Position id.
     * 
     */
    public String getPositionId(
    );

    /**
     * Price per unit.
     * 
     */
    public BigDecimal getPricePerUnit(
    );

    /**
     * Product id.
     * 
     */
    public String getProductId(
    );

    /**
     * Quantity.
     * 
     */
    public BigDecimal getQuantity(
    );

    /**
     * Transport group.
     * 
     */
    public String getTransportGroup(
    );

}
