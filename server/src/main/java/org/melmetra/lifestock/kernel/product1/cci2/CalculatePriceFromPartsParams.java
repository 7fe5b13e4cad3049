package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure CalculatePriceFromPartsParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface CalculatePriceFromPartsParams {

    java.lang.Short getCurrency();

    org.melmetra.lifestock.kernel.product1.cci2.AcoPriceLevel getMarginPriceLevel();

    java.util.List<org.melmetra.lifestock.kernel.product1.jmi1.ComponentPriceSource> getPriceSources();

    java.util.Date getPricingDate();

    java.lang.Boolean isUseSubpartPrices();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        currency,
        marginPriceLevel,
        priceSources,
        pricingDate,
        useSubpartPrices,
        ;
    }

}
