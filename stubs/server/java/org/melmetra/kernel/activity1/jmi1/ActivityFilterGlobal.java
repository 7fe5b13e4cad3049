// Stand-in for org.melmetra.kernel.activity1.jmi1.ActivityFilterGlobal of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.activity1.jmi1;

public interface ActivityFilterGlobal
    extends org.melmetra.kernel.activity1.cci2.ActivityFilterGlobal,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

}
