package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The structure InvoiceCreatorCreatePartialParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface InvoiceCreatorCreatePartialParams
    extends org.melmetra.lifestock.kernel.contract1.cci2.InvoiceCreatorCreatePartialParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
