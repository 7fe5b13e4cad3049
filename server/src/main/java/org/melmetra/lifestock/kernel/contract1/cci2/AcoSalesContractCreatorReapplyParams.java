package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The structure AcoSalesContractCreatorReapplyParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesContractCreatorReapplyParams {

    /**
     * One constant per member, named after it.
     */
    enum Member {
        onContract,
        ;
    }

}
