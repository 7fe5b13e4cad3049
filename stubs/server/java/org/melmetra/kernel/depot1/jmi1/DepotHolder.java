// Stand-in for org.melmetra.kernel.depot1.jmi1.DepotHolder of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.depot1.jmi1;

public interface DepotHolder
    extends org.melmetra.kernel.depot1.cci2.DepotHolder,
        org.melmetra.kernel.depot1.jmi1.DepotContract,
        org.openmdx.base.jmi1.BasicObject {

}
