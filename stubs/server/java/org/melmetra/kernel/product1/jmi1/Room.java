// Stand-in for org.melmetra.kernel.product1.jmi1.Room of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.jmi1;

public interface Room
    extends org.melmetra.kernel.product1.cci2.Room,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.building1.jmi1.AbstractBuildingUnit getBuilding();

}
