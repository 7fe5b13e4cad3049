package org.melmetra.lifestock.kernel.interface1.jmi1;

import java.math.BigDecimal;

/**
 * Parameters for creating a new product.
 * 
 */
public interface CreateProductParams
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.CreateProductParams {

    /**
     * Alternate number.
     * 
     */
    public String getAlternateNumber(
    );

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
     * Internal description.
     * 
     */
    public String getDescriptionInternal(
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
     * Name of product.
     * 
     */
    public String getName(
    );

    /**
     * Id of owner.
     * 
     */
    public String getOwnerId(
    );

    /**
     * Id of responsible.
     * 
     */
    public String getResponsibleId(
    );

    /**
     * Serial number.
     * 
     */
    public String getSerialNumber(
    );

}
