package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure GetNutrientComponentParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface GetNutrientComponentParams {

    org.melmetra.lifestock.kernel.product1.cci2.NutrientComponentType getComponentType();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        componentType,
        ;
    }

}
