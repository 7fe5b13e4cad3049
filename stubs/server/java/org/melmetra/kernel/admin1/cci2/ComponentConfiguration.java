// Stand-in for org.melmetra.kernel.admin1.cci2.ComponentConfiguration of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.admin1.cci2;

public interface ComponentConfiguration
    extends org.openmdx.base.cci2.BasicObject,
        org.melmetra.kernel.base.cci2.PropertySet {

}
