package org.melmetra.lifestock.kernel.admin1.jmi1;

/**
 * The structure WelvobexUserManagementCreateApiUserParams of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface WelvobexUserManagementCreateApiUserParams
    extends org.melmetra.lifestock.kernel.admin1.cci2.WelvobexUserManagementCreateApiUserParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    /**
     * One constant per member, named after it.
     */
    enum Member {
        accountingPermission,
        business,
        principalName,
        readOnly,
        ;
    }

}
