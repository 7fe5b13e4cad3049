// Stand-in for org.melmetra.kernel.depot1.jmi1.ProductDepotPosition of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.depot1.jmi1;

public interface ProductDepotPosition
    extends org.melmetra.kernel.depot1.cci2.ProductDepotPosition,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.product1.jmi1.Product getProduct();

}
