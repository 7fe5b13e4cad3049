package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class ComponentPriceSource of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface ComponentPriceSource {

    /**
     * One constant per member, named after it.
     */
    enum Member {
        priceLevel,
        priceUsage,
        ;
    }

}
