package net.welvobex.model.product1.cci;

/**
 * Product quantity calculation modes for mobile.
 */
public enum QuantityCalculationMobile {
    /**
     * Declaration order fixes ordinal() and values(). Reordering the constants changes both.
     */
    QUANTITYCALC1,
    QUANTITYCALC2,
    WORKTIME,
    WORKTIME2,
    COUNTER,
    COUNTER3,
    TRUCKWEIGHT,
    NONE
}
