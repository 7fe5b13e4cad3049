// Stand-in for org.melmetra.kernel.product1.jmi1.PriceListEntry of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.jmi1;

public interface PriceListEntry
    extends org.melmetra.kernel.product1.cci2.PriceListEntry,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getProductName();

}
