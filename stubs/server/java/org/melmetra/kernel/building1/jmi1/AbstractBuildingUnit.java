// Stand-in for org.melmetra.kernel.building1.jmi1.AbstractBuildingUnit of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.building1.jmi1;

public interface AbstractBuildingUnit
    extends org.melmetra.kernel.building1.cci2.AbstractBuildingUnit,
        org.openmdx.base.jmi1.BasicObject {

}
