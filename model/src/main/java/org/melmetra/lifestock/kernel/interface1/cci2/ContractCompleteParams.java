package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * contractCompleteParams structure.
 * 
 */
public interface ContractCompleteParams {

    /**
     * Get attribute value. Mandatory.
     * 
     * @return attribute value
     */
    String getContractId();

    /**
     * Member identifiers for ContractCompleteParams.
     * 
     */
    enum Member {
    
        /**
         * The only member, matching getContractId, the single mandatory attribute.
         */
        contractId;
    
    }

}
