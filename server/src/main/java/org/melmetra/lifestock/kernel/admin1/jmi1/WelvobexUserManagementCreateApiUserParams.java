package org.melmetra.lifestock.kernel.admin1.jmi1;

/**
 * The structure WelvobexUserManagementCreateApiUserParams of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface WelvobexUserManagementCreateApiUserParams
    extends org.melmetra.lifestock.kernel.admin1.cci2.WelvobexUserManagementCreateApiUserParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    org.melmetra.lifestock.kernel.account1.cci2.Business getBusiness();

    java.lang.String getPrincipalName();

    java.lang.Boolean isAccountingPermission();

    java.lang.Boolean isReadOnly();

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
