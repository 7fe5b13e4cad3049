// Stand-in for org.melmetra.kernel.contract1.cci2.ContractGroupAssignmentQuery of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.cci2;

public interface ContractGroupAssignmentQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.AnyTypePredicate thereExistsContractGroup();

}
