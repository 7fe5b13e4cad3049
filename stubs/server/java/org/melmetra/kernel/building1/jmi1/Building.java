// Stand-in for org.melmetra.kernel.building1.jmi1.Building of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.building1.jmi1;

public interface Building
    extends org.melmetra.kernel.building1.cci2.Building,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

    java.lang.Boolean isDisabled();

}
