// Stand-in for org.melmetra.kernel.product1.jmi1.AbstractFilterProduct of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.jmi1;

public interface AbstractFilterProduct
    extends org.melmetra.kernel.product1.cci2.AbstractFilterProduct,
        org.openmdx.base.jmi1.BasicObject {

}
