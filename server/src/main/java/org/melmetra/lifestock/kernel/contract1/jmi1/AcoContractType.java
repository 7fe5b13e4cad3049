package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The class AcoContractType of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoContractType
    extends org.melmetra.lifestock.kernel.contract1.cci2.AcoContractType,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

}
