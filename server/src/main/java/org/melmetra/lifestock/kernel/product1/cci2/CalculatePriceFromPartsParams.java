package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure CalculatePriceFromPartsParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface CalculatePriceFromPartsParams {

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
