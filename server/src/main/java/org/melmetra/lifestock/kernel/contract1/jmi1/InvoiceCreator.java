package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The class InvoiceCreator of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface InvoiceCreator
    extends org.melmetra.lifestock.kernel.contract1.cci2.InvoiceCreator,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContractCreator {

}
