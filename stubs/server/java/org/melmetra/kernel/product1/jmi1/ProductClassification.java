// Stand-in for org.melmetra.kernel.product1.jmi1.ProductClassification of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.jmi1;

public interface ProductClassification
    extends org.melmetra.kernel.product1.cci2.ProductClassification,
        org.openmdx.base.jmi1.BasicObject {

}
