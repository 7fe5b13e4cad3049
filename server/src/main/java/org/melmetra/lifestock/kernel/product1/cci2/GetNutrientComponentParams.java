package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure GetNutrientComponentParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface GetNutrientComponentParams {

    /**
     * One constant per member, named after it.
     */
    enum Member {
        componentType,
        ;
    }

}
