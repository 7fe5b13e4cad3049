// Stand-in for org.melmetra.kernel.contract1.jmi1.SalesContract of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.jmi1;

public interface SalesContract
    extends org.melmetra.kernel.contract1.cci2.SalesContract,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getContractNumber();

    org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContractCreator getLastAppliedCreator();

    java.lang.String getName();

    java.math.BigDecimal getTotalAmountIncludingTax();

}
