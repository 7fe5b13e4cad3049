// Stand-in for org.melmetra.kernel.account1.jmi1.Member of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.account1.jmi1;

public interface Member
    extends org.melmetra.kernel.account1.cci2.Member,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.account1.jmi1.Account getAccount();

}
