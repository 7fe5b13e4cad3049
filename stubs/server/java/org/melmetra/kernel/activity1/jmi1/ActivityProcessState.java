// Stand-in for org.melmetra.kernel.activity1.jmi1.ActivityProcessState of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.activity1.jmi1;

public interface ActivityProcessState
    extends org.melmetra.kernel.activity1.cci2.ActivityProcessState,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getDescription();

    java.lang.String getName();

}
