// Stand-in for org.melmetra.kernel.activity1.jmi1.ActivityType of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.activity1.jmi1;

public interface ActivityType
    extends org.melmetra.kernel.activity1.cci2.ActivityType,
        org.openmdx.base.jmi1.BasicObject {

}
