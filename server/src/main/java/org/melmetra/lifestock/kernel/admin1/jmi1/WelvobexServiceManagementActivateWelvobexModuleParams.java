package org.melmetra.lifestock.kernel.admin1.jmi1;

/**
 * The structure WelvobexServiceManagementActivateWelvobexModuleParams of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface WelvobexServiceManagementActivateWelvobexModuleParams
    extends org.melmetra.lifestock.kernel.admin1.cci2.WelvobexServiceManagementActivateWelvobexModuleParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.util.Date getActiveOn();

    org.melmetra.lifestock.kernel.account1.cci2.Business getCustomer();

    java.lang.Short getModule();

    org.melmetra.lifestock.kernel.account1.cci2.Business getProvider();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        activeOn,
        customer,
        module,
        provider,
        ;
    }

}
