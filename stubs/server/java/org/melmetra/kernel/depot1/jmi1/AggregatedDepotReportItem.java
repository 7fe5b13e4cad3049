// Stand-in for org.melmetra.kernel.depot1.jmi1.AggregatedDepotReportItem of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.depot1.jmi1;

public interface AggregatedDepotReportItem
    extends org.melmetra.kernel.depot1.cci2.AggregatedDepotReportItem,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getPositionName();

}
