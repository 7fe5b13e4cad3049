// Stand-in for org.melmetra.kernel.admin1.jmi1.ComponentConfiguration of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.admin1.jmi1;

public interface ComponentConfiguration
    extends org.melmetra.kernel.admin1.cci2.ComponentConfiguration,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.kernel.base.jmi1.PropertySet {

}
