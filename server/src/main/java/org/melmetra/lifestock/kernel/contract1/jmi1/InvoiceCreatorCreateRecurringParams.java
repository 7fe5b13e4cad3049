package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The structure InvoiceCreatorCreateRecurringParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface InvoiceCreatorCreateRecurringParams
    extends org.melmetra.lifestock.kernel.contract1.cci2.InvoiceCreatorCreateRecurringParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
