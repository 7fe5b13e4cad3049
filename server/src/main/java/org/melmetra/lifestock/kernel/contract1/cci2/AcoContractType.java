package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The class AcoContractType of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoContractType
    extends org.openmdx.base.cci2.BasicObject {

}
