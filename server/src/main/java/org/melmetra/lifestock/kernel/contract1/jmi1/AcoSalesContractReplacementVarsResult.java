package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The structure AcoSalesContractReplacementVarsResult of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesContractReplacementVarsResult
    extends org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesContractReplacementVarsResult,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.util.List<org.melmetra.lifestock.kernel.contract1.jmi1.ReplacementVar> getVars();

}
