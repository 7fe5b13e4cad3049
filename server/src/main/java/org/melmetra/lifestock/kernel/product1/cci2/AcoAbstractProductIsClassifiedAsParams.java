package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure AcoAbstractProductIsClassifiedAsParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoAbstractProductIsClassifiedAsParams {

    org.melmetra.lifestock.kernel.product1.cci2.AcoProductClassification getAs();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        as,
        ;
    }

}
