package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The structure InvoiceCreatorCreateRecurringParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface InvoiceCreatorCreateRecurringParams {

    org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesOrder getBasedOn();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        basedOn,
        ;
    }

}
