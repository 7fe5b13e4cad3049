// Stand-in for org.melmetra.kernel.account1.cci2.AccountMembershipQuery of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.account1.cci2;

public interface AccountMembershipQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.AnyTypePredicate thereExistsAccountFrom();

}
