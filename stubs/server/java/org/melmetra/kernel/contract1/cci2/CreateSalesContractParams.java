// Stand-in for org.melmetra.kernel.contract1.cci2.CreateSalesContractParams of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.cci2;

public interface CreateSalesContractParams {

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
