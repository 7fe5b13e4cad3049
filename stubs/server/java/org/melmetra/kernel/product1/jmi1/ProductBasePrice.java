// Stand-in for org.melmetra.kernel.product1.jmi1.ProductBasePrice of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.jmi1;

public interface ProductBasePrice
    extends org.melmetra.kernel.product1.cci2.ProductBasePrice,
        org.openmdx.base.jmi1.BasicObject {

    java.math.BigDecimal getPrice();

    short getPriceCurrency();

}
