// Stand-in for org.melmetra.kernel.building1.jmi1.BuildingUnit of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.building1.jmi1;

public interface BuildingUnit
    extends org.melmetra.kernel.building1.cci2.BuildingUnit,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

    org.melmetra.kernel.building1.jmi1.BuildingUnit getParent();

}
