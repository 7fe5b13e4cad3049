/*
 * Lists fixed kernel calculation rules, each tied to an object path parsed from its XRI string,
 * and maps a path back to its constant.
 */
package net.welvobex.model.contract1.cci;

import org.openmdx.base.naming.Path;

/**
 * Kernel calculation rules, identified by their object paths.
 */
public enum CalculationRules {
    
    TAX_EXCLUDED("xri://@openmdx*org.melmetra.kernel.contract1/provider/TORSATEC/segment/Lifestock/calculationRule/DEFAULT"),
    TAX_INCLUDED("xri://@openmdx*org.melmetra.kernel.contract1/provider/TORSATEC/segment/Lifestock/calculationRule/TaxIncluded"),
    TAX_INCLUDED_ROUNDED("xri://@openmdx*org.melmetra.kernel.contract1/provider/TORSATEC/segment/Lifestock/calculationRule/TaxIncludedRounded"),
    DISCOUNT_PER_POSITION("xri://@openmdx*org.melmetra.kernel.contract1/provider/TORSATEC/segment/Lifestock/calculationRule/priceWithoutTaxDiscountIsTotal"),
    PRIMARY_PRODUCT("xri://@openmdx*org.melmetra.kernel.contract1/provider/TORSATEC/segment/Lifestock/calculationRule/primaryProduct"),
    PRICE_PER_POSITION("xri://@openmdx*org.melmetra.kernel.contract1/provider/TORSATEC/segment/Lifestock/calculationRule/priceIsTotal"),

    NO_CALCULATION("xri://@openmdx*org.melmetra.kernel.contract1/provider/TORSATEC/segment/Lifestock/calculationRule/36AT5XQUQKJJEB8GXKPCC0YUI")
            ;

    
    /**
     * Parsed once when the constant is created, so fromId compares ready-built paths rather than
     * strings.
     */
    private final Path id;

    private CalculationRules(String id) {
        this.id = new Path(id);
    }

    /**
     * Scans the constants in declaration order and returns the first whose path equals the
     * argument. A path with no match, null included, ends in IllegalArgumentException rather than
     * a null result.
     */
    public static CalculationRules fromId(Path id) throws IllegalArgumentException {
        for (CalculationRules cr : values()) {
            if (cr.id.equals(id)) {
                return cr;
            }
        }
        throw new IllegalArgumentException("unknown id " + id);
    }

    public Path path() {
        return id;
    }

}
