/*
 * Read-only parameters that carry a single ContractT.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * UpdateContractParams<br>
 */
public interface UpdateContractParams {

    public ContractT getContract(
    );

    public static enum Member {
        contract;
    }

}
