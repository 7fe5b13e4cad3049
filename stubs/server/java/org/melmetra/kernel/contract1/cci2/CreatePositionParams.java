// Stand-in for org.melmetra.kernel.contract1.cci2.CreatePositionParams of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.cci2;

public interface CreatePositionParams {

    /**
     * One constant per member, named after it.
     */
    enum Member {
        ignoreProductConfiguration,
        name,
        priceUom,
        pricingDate,
        product,
        quantity,
        uom,
        ;
    }

}
