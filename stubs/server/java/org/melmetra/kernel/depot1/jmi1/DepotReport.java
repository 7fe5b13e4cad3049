// Stand-in for org.melmetra.kernel.depot1.jmi1.DepotReport of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.depot1.jmi1;

public interface DepotReport
    extends org.melmetra.kernel.depot1.cci2.DepotReport,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.depot1.jmi1.Depot getDepot();

    java.lang.String getName();

}
