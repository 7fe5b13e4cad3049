// Stand-in for org.melmetra.kernel.depot1.jmi1.Depot of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.depot1.jmi1;

public interface Depot
    extends org.melmetra.kernel.depot1.cci2.Depot,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getDepotNumber();

    java.lang.String getName();

}
