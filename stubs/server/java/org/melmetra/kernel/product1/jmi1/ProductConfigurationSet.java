// Stand-in for org.melmetra.kernel.product1.jmi1.ProductConfigurationSet of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.jmi1;

public interface ProductConfigurationSet
    extends org.melmetra.kernel.product1.cci2.ProductConfigurationSet,
        org.openmdx.base.jmi1.BasicObject {

    <T extends org.melmetra.lifestock.kernel.product1.jmi1.CustomField> java.util.List<T> getConfiguration(org.melmetra.lifestock.kernel.product1.cci2.CustomFieldQuery query);

}
