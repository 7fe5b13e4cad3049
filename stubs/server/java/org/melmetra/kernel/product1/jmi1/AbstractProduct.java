// Stand-in for org.melmetra.kernel.product1.jmi1.AbstractProduct of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.jmi1;

public interface AbstractProduct
    extends org.melmetra.kernel.product1.cci2.AbstractProduct,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

    java.lang.String getProductNumber();

}
