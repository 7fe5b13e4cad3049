package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * Predicate class for ContractCompleteParams.
 * 
 */
public interface ContractCompleteParamsQuery
    extends org.w3c.cci2.AnyTypePredicate {

    /**
     * Obtain predicate for attribute contractId.
     * 
     * @return predicate for attribute contractId
     */
    org.w3c.cci2.StringTypePredicate contractId(
    );

    /**
     * Obtain order for attribute contractId.
     * 
     * @return order for attribute contractId
     */
    org.w3c.cci2.StringTypeOrder orderByContractId(
    );

}
