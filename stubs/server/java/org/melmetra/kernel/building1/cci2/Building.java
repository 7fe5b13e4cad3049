// Stand-in for org.melmetra.kernel.building1.cci2.Building of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.building1.cci2;

public interface Building
    extends org.openmdx.base.cci2.BasicObject {

}
