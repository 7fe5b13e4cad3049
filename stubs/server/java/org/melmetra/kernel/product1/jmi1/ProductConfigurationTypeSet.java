// Stand-in for org.melmetra.kernel.product1.jmi1.ProductConfigurationTypeSet of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.jmi1;

public interface ProductConfigurationTypeSet
    extends org.melmetra.kernel.product1.cci2.ProductConfigurationTypeSet,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

}
