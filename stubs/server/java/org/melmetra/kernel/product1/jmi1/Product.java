// Stand-in for org.melmetra.kernel.product1.jmi1.Product of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.jmi1;

public interface Product
    extends org.melmetra.kernel.product1.cci2.Product,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.kernel.product1.jmi1.AbstractProduct {

    java.lang.String getName();

    java.lang.String getProductNumber();

}
