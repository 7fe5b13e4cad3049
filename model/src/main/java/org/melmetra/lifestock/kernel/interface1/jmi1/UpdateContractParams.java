package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * Parameters for updating a contract.
 * 
 */
public interface UpdateContractParams
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.UpdateContractParams {

    /**
     * Contract.
     * 
     */
    public ContractT getContract(
    );

}
