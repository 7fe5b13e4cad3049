// Stand-in for org.melmetra.kernel.depot1.cci2.DepotEntity of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.depot1.cci2;

public interface DepotEntity
    extends org.openmdx.base.cci2.BasicObject {

}
