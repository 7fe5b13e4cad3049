/*
 * Names two specific price levels by fixed object paths, parsed into Path values once when the
 * enum loads and returned by path().
 */
package net.welvobex.model.product1.cci;

import org.openmdx.base.naming.Path;

public enum PriceLevels {

    GRANOVIT_AUTOMATENPREISE("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/priceLevel/9MJ6JNDH9P81272MCF73P4YXW"),

    GRANOVIT("xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/priceLevel/R4Z46LHNGB6JNCH7Q2FYQVTX6")

    ;

    private final Path id;

    PriceLevels(String id) {
        this.id = new Path(id);
    }

    public Path path() {
        return id;
    }
}
