package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure AcoProductClassificationSubclassesParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoProductClassificationSubclassesParams {

    java.lang.Boolean isIncludeSelf();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        includeSelf,
        ;
    }

}
