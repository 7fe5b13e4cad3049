// Stand-in for org.melmetra.kernel.uom1.jmi1.Uom of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.uom1.jmi1;

public interface Uom
    extends org.melmetra.kernel.uom1.cci2.Uom,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

}
