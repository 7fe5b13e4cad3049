package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The class AcoContractGroup of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoContractGroup
    extends org.melmetra.lifestock.kernel.contract1.cci2.AcoContractGroup,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.kernel.contract1.jmi1.ContractGroup {

    java.lang.String getName();

}
