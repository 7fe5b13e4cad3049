package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure GetPrice2Params of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface GetPrice2Params {

    java.lang.Short getCurrency();

    org.melmetra.kernel.account1.cci2.Account getCustomer();

    org.melmetra.lifestock.kernel.product1.cci2.AcoPriceLevel getOverridePriceLevel();

    java.util.List<java.lang.Short> getPriceUsage();

    java.util.Date getPricingDate();

    org.melmetra.lifestock.kernel.product1.cci2.AcoAbstractProduct getProduct();

    java.math.BigDecimal getQuantity();

    java.math.BigDecimal getQuantity2();

    org.melmetra.kernel.uom1.cci2.Uom getUom();

    org.melmetra.kernel.uom1.cci2.Uom getUom2();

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
