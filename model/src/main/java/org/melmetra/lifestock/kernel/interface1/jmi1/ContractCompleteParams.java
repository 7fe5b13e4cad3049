package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * Parameters for completing a contract.
 * 
 */
public interface ContractCompleteParams
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.ContractCompleteParams {

    /**
     * Contract id.
     * 
     */
    public String getContractId(
    );

}
