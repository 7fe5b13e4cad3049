// Stand-in for org.melmetra.kernel.account1.jmi1.Segment of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.account1.jmi1;

public interface Segment
    extends org.melmetra.kernel.account1.cci2.Segment,
        org.openmdx.base.jmi1.Segment {

    <T extends org.melmetra.kernel.account1.jmi1.Account> java.util.List<T> getAccount(org.melmetra.kernel.account1.cci2.AccountQuery query);

    <T extends org.melmetra.kernel.account1.jmi1.Group> java.util.List<T> getAccount(org.melmetra.kernel.account1.cci2.GroupQuery query);

}
