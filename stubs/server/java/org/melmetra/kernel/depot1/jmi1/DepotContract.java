// Stand-in for org.melmetra.kernel.depot1.jmi1.DepotContract of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.depot1.jmi1;

public interface DepotContract
    extends org.melmetra.kernel.depot1.cci2.DepotContract,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getDepotHolderNumber();

    java.lang.String getName();

}
