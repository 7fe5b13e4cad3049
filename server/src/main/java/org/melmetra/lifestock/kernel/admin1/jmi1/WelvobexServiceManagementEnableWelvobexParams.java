package org.melmetra.lifestock.kernel.admin1.jmi1;

/**
 * The structure WelvobexServiceManagementEnableWelvobexParams of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface WelvobexServiceManagementEnableWelvobexParams
    extends org.melmetra.lifestock.kernel.admin1.cci2.WelvobexServiceManagementEnableWelvobexParams,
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
