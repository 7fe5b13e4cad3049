/*
 * Filters update parameters through a nested ContractTQuery.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * UpdateContractParamsQuery<br>
 */
public interface UpdateContractParamsQuery
    extends org.w3c.cci2.AnyTypePredicate
{

    public ContractTQuery contract(
    );

}
