package org.melmetra.lifestock.kernel.admin1.jmi1;

/**
 * The structure WelvobexUserManagementActivateTotpParams of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface WelvobexUserManagementActivateTotpParams
    extends org.melmetra.lifestock.kernel.admin1.cci2.WelvobexUserManagementActivateTotpParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    org.melmetra.security.realm1.cci2.Principal getLoginPrincipal();

    java.lang.Boolean isOverwrite();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        loginPrincipal,
        overwrite,
        ;
    }

}
