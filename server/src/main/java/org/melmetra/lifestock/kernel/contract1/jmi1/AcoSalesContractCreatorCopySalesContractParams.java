package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The structure AcoSalesContractCreatorCopySalesContractParams of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesContractCreatorCopySalesContractParams
    extends org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesContractCreatorCopySalesContractParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
