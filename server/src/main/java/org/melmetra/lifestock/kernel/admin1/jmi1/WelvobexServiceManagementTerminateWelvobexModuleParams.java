package org.melmetra.lifestock.kernel.admin1.jmi1;

/**
 * The structure WelvobexServiceManagementTerminateWelvobexModuleParams of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface WelvobexServiceManagementTerminateWelvobexModuleParams
    extends org.melmetra.lifestock.kernel.admin1.cci2.WelvobexServiceManagementTerminateWelvobexModuleParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.util.Date getExpiresOn();

    org.melmetra.lifestock.kernel.contract1.cci2.AcoSalesOrder getServiceContract();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        expiresOn,
        serviceContract,
        ;
    }

}
