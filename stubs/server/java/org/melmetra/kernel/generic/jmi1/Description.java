// Stand-in for org.melmetra.kernel.generic.jmi1.Description of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.generic.jmi1;

public interface Description
    extends org.melmetra.kernel.generic.cci2.Description,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getDescription();

    java.lang.String getDetailedDescription();

}
