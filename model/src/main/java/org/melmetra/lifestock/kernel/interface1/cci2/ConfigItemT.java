/*
 * Typed configuration item with a label, type fields and one getter per value kind: Boolean,
 * date-time, decimal, integer and string. It also carries length and need limits, a priority, an
 * input mask, a value map and a unit.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

import java.math.BigDecimal;
import java.util.Date;

public interface ConfigItemT {

    Boolean isBooleanValue();
    String getConfigurationType();
    /**
     * dataType and editor are primitive int, so they cannot be null. The Integer, Short, Boolean
     * and BigDecimal getters use reference types and can return null.
     */
    int getDataType();
    Date getDateTimeValue();
    BigDecimal getDecimalValue();
    int getEditor();
    String getInputMask();
    Integer getIntegerValue();
    String getLabel();
    Integer getMaxLen();
    Integer getMinLen();
    Integer getNeed();
    Integer getNeedLoad();
    Integer getNeedUnload();
    Short getPriority();
    String getStringValue();
    String getUom();
    String getValueMap();
    Boolean isLastEnteredAsDefault();

    /**
     * lastEnteredAsDefault sits in alphabetical order here, although its getter is declared last.
     */
    enum Member {
        booleanValue,
        configurationType,
        dataType,
        dateTimeValue,
        decimalValue,
        editor,
        inputMask,
        integerValue,
        label,
        lastEnteredAsDefault,
        maxLen,
        minLen,
        need,
        needLoad,
        needUnload,
        priority,
        stringValue,
        uom,
        valueMap,
        ;
    }

}
