// Stand-in for org.melmetra.kernel.account1.jmi1.AssignedAccountAssignment of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.account1.jmi1;

public interface AssignedAccountAssignment
    extends org.melmetra.kernel.account1.cci2.AssignedAccountAssignment,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.account1.jmi1.AccountAssignment getAccountAssignment();

}
