package org.melmetra.lifestock.kernel.interface1.jmi1;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A product.
 * 
 */
public interface ProductT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.ProductT {

    /**
     * Alternate number.
     * 
     */
    public String getAlternateNumber(
    );

    /**
     * Birthdate.
     * 
     */
    public Date getBirthdate(
    );

    /**
     * Coordinates.
     * 
     */
    public java.util.List<LngLatT> getCoordinates(
    );

    /**
     * Default quantity.
     * 
     */
    public BigDecimal getDefaultQuantity(
    );

    /**
     * Description external.
     * 
     */
    public String getDescriptionExternal(
    );

    /**
     * Description internal.
     * 
     */
    public String getDescriptionInternal(
    );

    /**
     * Details document.
     * 
     */
    public String getDetailsDocument(
    );

    /**
     * Ean.
     * 
     */
    public String getEan(
    );

    /**
     * Image id.
     * 
     */
    public String getImageId(
    );

    /**
     * Last weight.
     * 
     */
    public BigDecimal getLastWeight(
    );

    /**
     * Last weighting date.
     * 
     */
    public Date getLastWeightingDate(
    );

    /**
     * Max quantity.
     * 
     */
    public BigDecimal getMaxQuantity(
    );

    /**
     * Min quantity.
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
     * Owner id.
     * 
     */
    public String getOwnerId(
    );

    /**
     * Owner name.
     * 
     */
    public String getOwnerName(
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
     * Product type.
     * 
     */
    public Integer getProductType(
    );

    /**
     * Responsible id.
     * 
     */
    public String getResponsibleId(
    );

    /**
     * Responsible name.
     * 
     */
    public String getResponsibleName(
    );

    /**
     * Sales tax rate.
     * 
     */
    public BigDecimal getSalesTaxRate(
    );

    /**
     * Serial number.
     * 
     */
    public String getSerialNumber(
    );

    /**
     * Sort key.
     * 
     */
    public String getSortKey(
    );

    /**
     * Uom name.
     * 
     */
    public String getUomName(
    );

    /**
     * Worktime.
     * 
     */
    public Boolean isWorktime(
    );

}
