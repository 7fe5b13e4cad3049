// Stand-in for org.melmetra.kernel.contract1.jmi1.ContractGroupAssignment of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.jmi1;

public interface ContractGroupAssignment
    extends org.melmetra.kernel.contract1.cci2.ContractGroupAssignment,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.contract1.jmi1.ContractGroup getContractGroup();

}
