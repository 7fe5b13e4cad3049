// Stand-in for org.melmetra.kernel.home1.jmi1.UserHome of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.home1.jmi1;

public interface UserHome
    extends org.melmetra.kernel.home1.cci2.UserHome,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.account1.jmi1.Contact getContact();

}
