package org.melmetra.lifestock.kernel.admin1.jmi1;

/**
 * The structure WelvobexServiceManagementModuleInfoParams of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface WelvobexServiceManagementModuleInfoParams
    extends org.melmetra.lifestock.kernel.admin1.cci2.WelvobexServiceManagementModuleInfoParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    org.melmetra.lifestock.kernel.account1.cci2.Business getBusiness();

    java.lang.Short getModule();

    java.util.Date getReferenceDate();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        business,
        module,
        referenceDate,
        ;
    }

}
