// Stand-in for org.melmetra.kernel.depot1.cci2.DepotReport of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.depot1.cci2;

public interface DepotReport
    extends org.openmdx.base.cci2.BasicObject {

}
