package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The structure AcoSalesContractCreatorCopySalesContractParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesContractCreatorCopySalesContractParams {

    org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesContract getSource();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        source,
        ;
    }

}
