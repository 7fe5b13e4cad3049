// Stand-in for org.melmetra.kernel.address1.jmi1.WebAddressable of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.address1.jmi1;

public interface WebAddressable
    extends org.melmetra.kernel.address1.cci2.WebAddressable,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getWebUrl();

}
