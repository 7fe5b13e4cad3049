// Stand-in for org.melmetra.kernel.generic.jmi1.CrxObject of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.generic.jmi1;

public interface CrxObject
    extends org.melmetra.kernel.generic.cci2.CrxObject,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getUserString0();

    java.lang.Boolean isDisabled();

}
