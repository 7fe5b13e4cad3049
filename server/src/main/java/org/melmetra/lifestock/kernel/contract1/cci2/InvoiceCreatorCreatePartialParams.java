package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The structure InvoiceCreatorCreatePartialParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface InvoiceCreatorCreatePartialParams {

    /**
     * One constant per member, named after it.
     */
    enum Member {
        basedOn,
        ;
    }

}
