package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The class AcoSalesContractCreator of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesContractCreator
    extends org.openmdx.base.cci2.BasicObject,
        org.melmetra.kernel.contract1.cci2.ContractCreator {

}
