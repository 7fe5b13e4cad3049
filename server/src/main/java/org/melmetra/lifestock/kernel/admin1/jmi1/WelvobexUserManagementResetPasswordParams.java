package org.melmetra.lifestock.kernel.admin1.jmi1;

/**
 * The structure WelvobexUserManagementResetPasswordParams of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface WelvobexUserManagementResetPasswordParams
    extends org.melmetra.lifestock.kernel.admin1.cci2.WelvobexUserManagementResetPasswordParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    org.melmetra.security.realm1.cci2.Principal getLoginPrincipal();

    java.lang.String getNewPassword();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        loginPrincipal,
        newPassword,
        ;
    }

}
