// Stand-in for org.melmetra.kernel.activity1.jmi1.ActivityLinkFrom of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.activity1.jmi1;

public interface ActivityLinkFrom
    extends org.melmetra.kernel.activity1.cci2.ActivityLinkFrom,
        org.openmdx.base.jmi1.BasicObject {

    org.openmdx.base.accessor.jmi.cci.RefObject_1_0 getLinkFrom();

    java.lang.String getName();

}
