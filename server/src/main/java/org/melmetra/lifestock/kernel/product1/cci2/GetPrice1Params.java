package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure GetPrice1Params of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface GetPrice1Params {

    org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesContractPosition getContractPosition();

    java.util.Date getPricingDate();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        contractPosition,
        pricingDate,
        ;
    }

}
