package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The class InvoiceCreator of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface InvoiceCreator
    extends org.openmdx.base.cci2.BasicObject,
        org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesContractCreator {

}
