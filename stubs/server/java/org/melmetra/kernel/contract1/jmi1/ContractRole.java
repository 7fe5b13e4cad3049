// Stand-in for org.melmetra.kernel.contract1.jmi1.ContractRole of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.jmi1;

public interface ContractRole
    extends org.melmetra.kernel.contract1.cci2.ContractRole,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.account1.jmi1.Account getAccount();

    org.openmdx.base.accessor.jmi.cci.RefObject_1_0 getContract();

    org.openmdx.base.accessor.jmi.cci.RefObject_1_0 getContractReferenceHolder();

}
