package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure AcoSegmentProductByNumberParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoSegmentProductByNumberParams {

    java.lang.String getProductNumber();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        productNumber,
        ;
    }

}
