package org.melmetra.lifestock.kernel.admin1.jmi1;

/**
 * The structure WelvobexServiceManagementIsWelvobexEnabledParams of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface WelvobexServiceManagementIsWelvobexEnabledParams
    extends org.melmetra.lifestock.kernel.admin1.cci2.WelvobexServiceManagementIsWelvobexEnabledParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    org.melmetra.lifestock.kernel.account1.cci2.Business getBusiness();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        business,
        ;
    }

}
