// Stand-in for org.melmetra.kernel.uom1.jmi1.Segment of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.uom1.jmi1;

public interface Segment
    extends org.melmetra.kernel.uom1.cci2.Segment,
        org.openmdx.base.jmi1.Segment {

}
