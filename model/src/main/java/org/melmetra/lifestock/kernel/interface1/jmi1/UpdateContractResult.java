package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * Result of updating a contract.
 * 
 */
public interface UpdateContractResult
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.UpdateContractResult {

    /**
     * Status.
     * 
     */
    public int getStatus(
    );

}
