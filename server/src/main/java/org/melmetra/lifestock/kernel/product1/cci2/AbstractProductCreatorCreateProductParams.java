package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure AbstractProductCreatorCreateProductParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractProductCreatorCreateProductParams {

    java.util.Date getActiveOn();

    java.lang.String getDescription();

    java.lang.String getName();

    java.lang.String getProductNumber();

    org.melmetra.lifestock.kernel.account1.cci2.Business getResponsibleBusiness();

    org.melmetra.lifestock.kernel.building1.cci2.Stable getStable();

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
