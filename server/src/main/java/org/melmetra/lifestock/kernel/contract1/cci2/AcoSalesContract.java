package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The class AcoSalesContract of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesContract
    extends org.openmdx.base.cci2.BasicObject {

}
