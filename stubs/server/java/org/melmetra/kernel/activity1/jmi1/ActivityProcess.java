// Stand-in for org.melmetra.kernel.activity1.jmi1.ActivityProcess of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.activity1.jmi1;

public interface ActivityProcess
    extends org.melmetra.kernel.activity1.cci2.ActivityProcess,
        org.openmdx.base.jmi1.BasicObject {

    java.util.List<org.melmetra.kernel.activity1.jmi1.ActivityProcessTransition> getTransition();

}
