package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The structure AcoInvoiceAppendParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoInvoiceAppendParams {

    org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesOrder getOrderToAppend();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        orderToAppend,
        ;
    }

}
