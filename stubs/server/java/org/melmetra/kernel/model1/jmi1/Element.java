// Stand-in for org.melmetra.kernel.model1.jmi1.Element of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.model1.jmi1;

public interface Element
    extends org.melmetra.kernel.model1.cci2.Element,
        org.openmdx.base.jmi1.BasicObject {

}
