/*
 * Names six pricing rules by fixed object paths. Each path is parsed into a Path when the enum is
 * initialized and returned by path(), so other code can compare it with the pricing rule
 * references it holds.
 */
package net.welvobex.model.product1.cci;

import org.openmdx.base.naming.Path;

public enum PricingRules {

    STANDARD("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/pricingRule/R75XEQT4ARYLEWDLPID3CG2ZL"),

    NO_UOM_CONVERSION("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/pricingRule/R6LMLMRGMM6SRF770M4CK0RC8"),

    NO_PRICE_CALCULATION("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/pricingRule/36AT5WTB7NLYIB8GXKPCC0YUI"),

    MANUAL("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/pricingRule/39871K5QE384V30670KD0LTZC"),

    ORDER_BASED("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/pricingRule/39871K7PF7A3Z30670KD0LTZC"),

    GRANOVIT_MACHINES("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/pricingRule/9MJ6JN9J7H42U72MCF73P4YXW")

    ;

    private final Path id;

    /**
     * Parsing happens once per constant during class initialization, so a string that Path cannot
     * parse fails when the enum is first loaded, not when path() is called.
     */
    PricingRules(String id) {
        this.id = new Path(id);
    }

    public Path path() {
        return id;
    }
}
