// Stand-in for org.melmetra.kernel.product1.jmi1.SalesTaxType of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.jmi1;

public interface SalesTaxType
    extends org.melmetra.kernel.product1.cci2.SalesTaxType,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

    java.math.BigDecimal getRate();

}
