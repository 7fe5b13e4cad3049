// Stand-in for org.melmetra.kernel.product1.cci2.ProductConfigurationSet of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.cci2;

public interface ProductConfigurationSet
    extends org.openmdx.base.cci2.BasicObject {

}
