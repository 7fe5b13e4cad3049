package org.melmetra.lifestock.kernel.interface1.jmi1;

import java.math.BigDecimal;

/**
 * OrderPosition.
 * 
 */
public interface OrderPositionT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.OrderPositionT {

    /**
     * Maximum quantity.
     * 
     */
    public BigDecimal getMaxQuantity(
    );

    /**
     * Minimum quantity.
     * 
     */
    public BigDecimal getMinQuantity(
    );

    /**
     * Name.
     * 
     */
    public String getName(
    );

    /**
     * Position id.
     * 
     */
    public String getPositionId(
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

}
