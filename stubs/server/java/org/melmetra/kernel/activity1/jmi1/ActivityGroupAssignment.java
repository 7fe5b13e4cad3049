// Stand-in for org.melmetra.kernel.activity1.jmi1.ActivityGroupAssignment of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.activity1.jmi1;

public interface ActivityGroupAssignment
    extends org.melmetra.kernel.activity1.cci2.ActivityGroupAssignment,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.activity1.jmi1.ActivityGroup getActivityGroup();

}
