// Stand-in for org.melmetra.kernel.base.jmi1.Note of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.jmi1;

public interface Note
    extends org.melmetra.kernel.base.cci2.Note,
        org.openmdx.base.jmi1.BasicObject {

}
