package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The class AcoSalesOrder of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesOrder
    extends org.openmdx.base.cci2.BasicObject {

}
