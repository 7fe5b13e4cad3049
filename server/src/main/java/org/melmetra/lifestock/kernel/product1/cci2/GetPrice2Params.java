package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure GetPrice2Params of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface GetPrice2Params {

    /**
     * One constant per member, named after it.
     */
    enum Member {
        currency,
        customer,
        overridePriceLevel,
        priceUsage,
        pricingDate,
        product,
        quantity,
        quantity2,
        uom,
        uom2,
        ;
    }

}
