package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The class AcoSalesContract of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesContract
    extends org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesContract,
        org.openmdx.base.jmi1.BasicObject {

    short getContractCurrency();

    java.lang.String getContractNumber();

    java.util.List<org.melmetra.kernel.contract1.jmi1.ContractGroupAssignment> getGroupAssignment();

    <T extends org.melmetra.kernel.contract1.jmi1.ContractGroupAssignment> java.util.List<T> getGroupAssignment(org.melmetra.kernel.contract1.cci2.ContractGroupAssignmentQuery query);

    org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContractReplacementVarsResult replacementVars();

    void setName(java.lang.String string);

}
