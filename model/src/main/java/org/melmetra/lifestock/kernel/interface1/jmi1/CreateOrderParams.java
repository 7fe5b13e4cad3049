package org.melmetra.lifestock.kernel.interface1.jmi1;

import java.math.BigDecimal;

/**
 * Parameters for creating an order.
 * 
 */
public interface CreateOrderParams
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.CreateOrderParams {

    /**
     * Contract id.
     * 
     */
    public String getContractId(
    );

    /**
     * Contract type id.
     * 
     */
    public String getContractTypeId(
    );

    /**
     * Customer reference.
     * 
     */
    public String getCustomerReference(
    );

    /**
     * Latitude.
     * 
     */
    public BigDecimal getLatitude(
    );

    /**
     * Longitude.
     * 
     */
    public BigDecimal getLongitude(
    );

    /**
     * Name.
     * 
     */
    public String getName(
    );

    /**
     * Note.
     * 
     */
    public String getNote(
    );

    /**
     * Partner id.
     * 
     */
    public String getPartnerId(
    );

    /**
     * Related product id.
     * 
     */
    public String getRelatedProductId(
    );

    /**
     * Reporter id.
     * 
     */
    public String getReporterId(
    );

}
