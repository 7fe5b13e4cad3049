package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class ComponentPriceSource of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface ComponentPriceSource {

    org.melmetra.lifestock.kernel.product1.cci2.AcoPriceLevel getPriceLevel();

    java.lang.Short getPriceUsage();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        priceLevel,
        priceUsage,
        ;
    }

}
