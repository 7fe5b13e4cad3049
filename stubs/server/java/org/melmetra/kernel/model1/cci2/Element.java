// Stand-in for org.melmetra.kernel.model1.cci2.Element of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.model1.cci2;

public interface Element
    extends org.openmdx.base.cci2.BasicObject {

}
