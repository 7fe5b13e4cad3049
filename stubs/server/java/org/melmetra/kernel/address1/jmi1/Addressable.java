// Stand-in for org.melmetra.kernel.address1.jmi1.Addressable of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.address1.jmi1;

public interface Addressable
    extends org.melmetra.kernel.address1.cci2.Addressable,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.building1.jmi1.BuildingUnit getBuilding();

    java.util.List<Short> getUsage();

}
