// Stand-in for org.melmetra.kernel.contract1.cci2.CreatePositionParams of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.cci2;

public interface CreatePositionParams {

    java.lang.String getName();

    org.melmetra.kernel.uom1.cci2.Uom getPriceUom();

    java.util.Date getPricingDate();

    org.melmetra.kernel.product1.cci2.Product getProduct();

    java.math.BigDecimal getQuantity();

    org.melmetra.kernel.uom1.cci2.Uom getUom();

    java.lang.Boolean isIgnoreProductConfiguration();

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
