package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The class AcoSalesOrder of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface AcoSalesOrder
    extends org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesOrder,
        org.openmdx.base.jmi1.BasicObject {

    <T extends org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesOrderPosition> java.util.List<T> getPosition();

}
