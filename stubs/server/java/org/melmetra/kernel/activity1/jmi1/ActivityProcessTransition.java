// Stand-in for org.melmetra.kernel.activity1.jmi1.ActivityProcessTransition of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.activity1.jmi1;

public interface ActivityProcessTransition
    extends org.melmetra.kernel.activity1.cci2.ActivityProcessTransition,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getDescription();

    java.lang.String getName();

    java.lang.Boolean isUserBoolean1();

}
