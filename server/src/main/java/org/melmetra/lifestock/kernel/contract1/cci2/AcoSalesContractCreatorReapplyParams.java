package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The structure AcoSalesContractCreatorReapplyParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesContractCreatorReapplyParams {

    org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesContract getOnContract();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        onContract,
        ;
    }

}
