package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure NutrientCreateCompositionParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface NutrientCreateCompositionParams {

    org.melmetra.lifestock.kernel.product1.cci2.NutrientCompositionType getCompositionType();

    java.lang.Boolean isDefaultComposition();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        compositionType,
        defaultComposition,
        ;
    }

}
