package org.melmetra.lifestock.kernel.admin1.jmi1;

/**
 * The structure WelvobexServiceManagementSetPrivateAccountsParams of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface WelvobexServiceManagementSetPrivateAccountsParams
    extends org.melmetra.lifestock.kernel.admin1.cci2.WelvobexServiceManagementSetPrivateAccountsParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    org.melmetra.lifestock.kernel.account1.cci2.Business getBusiness();

    java.lang.String getPrivateGroupName();

    java.lang.Boolean isPublicVisible();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        business,
        privateGroupName,
        publicVisible,
        ;
    }

}
