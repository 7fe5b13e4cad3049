// Stand-in for org.melmetra.kernel.account1.jmi1.AbstractGroup of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.account1.jmi1;

public interface AbstractGroup
    extends org.melmetra.kernel.account1.cci2.AbstractGroup,
        org.openmdx.base.jmi1.BasicObject {

}
