package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The class AcoSalesOrderPosition of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesOrderPosition
    extends org.openmdx.base.cci2.BasicObject {

}
