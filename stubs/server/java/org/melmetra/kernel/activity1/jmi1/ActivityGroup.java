// Stand-in for org.melmetra.kernel.activity1.jmi1.ActivityGroup of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.activity1.jmi1;

public interface ActivityGroup
    extends org.melmetra.kernel.activity1.cci2.ActivityGroup,
        org.openmdx.base.jmi1.BasicObject {

    short getActivityGroupType();

    java.lang.String getName();

}
