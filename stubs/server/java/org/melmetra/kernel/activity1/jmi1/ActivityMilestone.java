// Stand-in for org.melmetra.kernel.activity1.jmi1.ActivityMilestone of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.activity1.jmi1;

public interface ActivityMilestone
    extends org.melmetra.kernel.activity1.cci2.ActivityMilestone,
        org.openmdx.base.jmi1.BasicObject {

    java.util.Date getScheduledDate();

}
