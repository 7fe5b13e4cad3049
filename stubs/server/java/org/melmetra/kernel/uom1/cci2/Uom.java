// Stand-in for org.melmetra.kernel.uom1.cci2.Uom of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.uom1.cci2;

public interface Uom
    extends org.openmdx.base.cci2.BasicObject {

}
