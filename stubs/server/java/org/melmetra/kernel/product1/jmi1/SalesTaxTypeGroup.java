// Stand-in for org.melmetra.kernel.product1.jmi1.SalesTaxTypeGroup of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.jmi1;

public interface SalesTaxTypeGroup
    extends org.melmetra.kernel.product1.cci2.SalesTaxTypeGroup,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getDescription();

    java.lang.String getName();

}
