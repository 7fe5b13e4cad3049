package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The class AcoSalesContractPosition of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesContractPosition
    extends org.openmdx.base.cci2.BasicObject {

}
