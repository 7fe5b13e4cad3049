// Stand-in for org.melmetra.kernel.account1.cci2.GroupQuery of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.account1.cci2;

public interface GroupQuery
    extends org.openmdx.base.cci2.BasicObjectQuery,
        org.melmetra.kernel.account1.cci2.AccountQuery {

    org.w3c.cci2.AnyTypePredicate name();

    org.melmetra.kernel.account1.cci2.MemberQuery thereExistsMember();

}
