package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The structure AcoSalesContractCreatorReapplyParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesContractCreatorReapplyParams
    extends org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesContractCreatorReapplyParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
