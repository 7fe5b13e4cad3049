// Stand-in for org.melmetra.kernel.account1.cci2.AccountQuery of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.account1.cci2;

public interface AccountQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.AnyTypePredicate accountState();

    org.w3c.cci2.OptionalFeaturePredicate extString0();

    org.w3c.cci2.BooleanTypePredicate forAllDisabled();

    org.w3c.cci2.SimpleTypeOrder orderByFullName();

    org.melmetra.kernel.account1.cci2.AccountMembershipQuery thereExistsAccountMembership();

    org.w3c.cci2.StringTypePredicate thereExistsFullName();

    org.w3c.cci2.BooleanTypePredicate thereExistsUserBoolean0();

}
