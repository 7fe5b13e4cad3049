package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The structure AcoSalesContractReplacementVarsResult of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesContractReplacementVarsResult {

}
