// Stand-in for org.melmetra.kernel.contract1.cci2.CreateSalesContractParams of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.cci2;

public interface CreateSalesContractParams {

    java.util.Date getActiveOn();

    org.melmetra.kernel.contract1.cci2.AbstractContract getBasedOn();

    org.melmetra.kernel.account1.cci2.Account getBroker();

    java.lang.Short getContractCurrency();

    org.melmetra.kernel.contract1.cci2.ContractType getContractType();

    org.melmetra.kernel.account1.cci2.Account getCustomer();

    java.lang.String getDescription();

    java.lang.String getName();

    java.lang.Short getPaymentTerms();

    java.util.Date getPricingDate();

    java.lang.Short getPriority();

    org.melmetra.kernel.account1.cci2.Account getSalesRep();

    org.melmetra.kernel.product1.cci2.SalesTaxTypeGroup getSalesTaxTypeGroup();

    org.melmetra.kernel.account1.cci2.Account getSupplier();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        activeOn,
        basedOn,
        broker,
        contractCurrency,
        contractType,
        customer,
        description,
        name,
        paymentTerms,
        pricingDate,
        priority,
        salesRep,
        salesTaxTypeGroup,
        supplier,
        ;
    }

}
