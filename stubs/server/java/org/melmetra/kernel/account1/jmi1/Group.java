// Stand-in for org.melmetra.kernel.account1.jmi1.Group of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.account1.jmi1;

public interface Group
    extends org.melmetra.kernel.account1.cci2.Group,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.kernel.account1.jmi1.Account {

    <T extends org.melmetra.kernel.account1.jmi1.Member> java.util.List<T> getMember(org.melmetra.kernel.account1.cci2.MemberQuery query);

    java.lang.String getName();

}
