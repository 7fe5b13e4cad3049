// Stand-in for org.melmetra.kernel.depot1.jmi1.DepotGroup of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.depot1.jmi1;

public interface DepotGroup
    extends org.melmetra.kernel.depot1.cci2.DepotGroup,
        org.openmdx.base.jmi1.BasicObject {

}
