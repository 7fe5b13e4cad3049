package org.melmetra.lifestock.kernel.interface1.jmi1;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A configuration item.
 * 
 */
public interface ConfigItemT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.ConfigItemT {

    /**
     * Configuration type.
     * 
     */
    public String getConfigurationType(
    );

    /**
     * Data type.
     * 
     */
    public int getDataType(
    );

    /**
     * Date time value.
     * 
     */
    public Date getDateTimeValue(
    );

    /**
     * Decimal value.
     * 
     */
    public BigDecimal getDecimalValue(
    );

    /**
     * Editor.
     * 
     */
    public int getEditor(
    );

    /**
     * Input mask.
     * 
     */
    public String getInputMask(
    );

    /**
     * Integer value.
     * 
     */
    public Integer getIntegerValue(
    );

    /**
     * Label.
     * 
     */
    public String getLabel(
    );

    /**
     * Max len.
     * 
     */
    public Integer getMaxLen(
    );

    /**
     * Min len.
     * 
     */
    public Integer getMinLen(
    );

    /**
     * Need.
     * 
     */
    public Integer getNeed(
    );

    /**
     * Need load.
     * 
     */
    public Integer getNeedLoad(
    );

    /**
     * Need unload.
     * 
     */
    public Integer getNeedUnload(
    );

    /**
     * Priority.
     * 
     */
    public Short getPriority(
    );

    /**
     * String value.
     * 
     */
    public String getStringValue(
    );

    /**
     * Uom.
     * 
     */
    public String getUom(
    );

    /**
     * Value map.
     * 
     */
    public String getValueMap(
    );

    /**
     * Boolean value.
     * 
     */
    public Boolean isBooleanValue(
    );

    /**
     * Last entered as default.
     * 
     */
    public Boolean isLastEnteredAsDefault(
    );

}
