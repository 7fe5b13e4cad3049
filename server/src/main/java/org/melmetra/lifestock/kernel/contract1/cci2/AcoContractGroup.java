package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The class AcoContractGroup of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoContractGroup
    extends org.melmetra.kernel.contract1.cci2.ContractGroup {

}
