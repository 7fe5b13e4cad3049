package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The class AcoSalesContractPosition of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesContractPosition
    extends org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesContractPosition,
        org.openmdx.base.jmi1.BasicObject {

}
