/*
 * Nine formula choices, with NONE standing for no formula selected.
 */
package net.welvobex.model.interface1.cci;

public enum ConfigEditorFormula {

    QUANTITYCALC1,
    QUANTITYCALC2,
    WORKTIME,
    WORKTIME2,
    COUNTER,
    COUNTER3,
    TRUCKWEIGHT,
    NONE,
    DATE_DIFF

}
