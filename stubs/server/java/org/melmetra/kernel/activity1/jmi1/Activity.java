// Stand-in for org.melmetra.kernel.activity1.jmi1.Activity of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.activity1.jmi1;

public interface Activity
    extends org.melmetra.kernel.activity1.cci2.Activity,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getActivityNumber();

    java.lang.String getName();

}
