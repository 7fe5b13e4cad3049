package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The structure AcoInvoiceAppendParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoInvoiceAppendParams
    extends org.melmetra.lifestock.kernel.contract1.cci2.AcoInvoiceAppendParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
