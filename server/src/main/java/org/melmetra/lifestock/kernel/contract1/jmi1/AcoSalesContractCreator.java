package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The class AcoSalesContractCreator of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesContractCreator
    extends org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesContractCreator,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.kernel.contract1.jmi1.ContractCreator {

    short getContractCurrency();

    java.util.List<org.melmetra.lifestock.kernel.contract1.jmi1.AcoContractGroup> getContractGroup();

    boolean isAllowRoundingDifferenceOnDocument();

    java.lang.Boolean isDefaultCreator();

    java.lang.Boolean isHidden();

}
