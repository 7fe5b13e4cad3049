package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The class Segment of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface Segment
    extends org.melmetra.lifestock.kernel.contract1.cci2.Segment,
        org.openmdx.base.jmi1.Segment {

    <T extends org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesContractCreator> java.util.List<T> getContractCreator(org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesContractCreatorQuery query);

    <T extends org.melmetra.lifestock.kernel.contract1.jmi1.DispoResource> java.util.List<T> getDispoResource(org.melmetra.lifestock.kernel.contract1.cci2.DispoResourceQuery query);

    <T extends org.melmetra.lifestock.kernel.contract1.jmi1.AcoSalesOrder> java.util.List<T> getSalesOrder(org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesOrderQuery query);

}
