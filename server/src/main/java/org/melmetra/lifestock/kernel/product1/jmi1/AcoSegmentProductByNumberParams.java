package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure AcoSegmentProductByNumberParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoSegmentProductByNumberParams
    extends org.melmetra.lifestock.kernel.product1.cci2.AcoSegmentProductByNumberParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
