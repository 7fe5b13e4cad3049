// Stand-in for org.melmetra.kernel.product1.jmi1.RelatedProduct of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.jmi1;

public interface RelatedProduct
    extends org.melmetra.kernel.product1.cci2.RelatedProduct,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.product1.jmi1.Product getProduct();

}
