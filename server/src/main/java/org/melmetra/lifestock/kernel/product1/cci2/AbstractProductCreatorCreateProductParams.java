package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure AbstractProductCreatorCreateProductParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractProductCreatorCreateProductParams {

    /**
     * One constant per member, named after it.
     */
    enum Member {
        activeOn,
        description,
        name,
        productNumber,
        responsibleBusiness,
        stable,
        ;
    }

}
