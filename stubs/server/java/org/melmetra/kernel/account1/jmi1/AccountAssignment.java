// Stand-in for org.melmetra.kernel.account1.jmi1.AccountAssignment of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.account1.jmi1;

public interface AccountAssignment
    extends org.melmetra.kernel.account1.cci2.AccountAssignment,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.account1.jmi1.Account getAccount();

}
