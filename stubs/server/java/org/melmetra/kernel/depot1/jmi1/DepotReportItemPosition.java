// Stand-in for org.melmetra.kernel.depot1.jmi1.DepotReportItemPosition of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.depot1.jmi1;

public interface DepotReportItemPosition
    extends org.melmetra.kernel.depot1.cci2.DepotReportItemPosition,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getPositionName();

}
