// Stand-in for org.melmetra.kernel.product1.cci2.Product of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.cci2;

public interface Product
    extends org.openmdx.base.cci2.BasicObject,
        org.melmetra.kernel.product1.cci2.AbstractProduct {

}
