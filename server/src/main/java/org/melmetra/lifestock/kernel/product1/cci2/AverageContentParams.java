package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure AverageContentParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AverageContentParams {

    org.melmetra.lifestock.kernel.account1.cci2.Business getAnalyzedFor();

    org.melmetra.lifestock.kernel.product1.cci2.NutrientComponentType getComponentType();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        analyzedFor,
        componentType,
        ;
    }

}
