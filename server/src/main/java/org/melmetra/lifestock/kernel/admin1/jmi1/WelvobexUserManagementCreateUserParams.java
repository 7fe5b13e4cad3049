package org.melmetra.lifestock.kernel.admin1.jmi1;

/**
 * The structure WelvobexUserManagementCreateUserParams of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface WelvobexUserManagementCreateUserParams
    extends org.melmetra.lifestock.kernel.admin1.cci2.WelvobexUserManagementCreateUserParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    org.melmetra.lifestock.kernel.account1.cci2.Business getBusiness();

    org.melmetra.lifestock.kernel.account1.cci2.AcoContact getContact();

    java.lang.String getOrganizationPrefix();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        business,
        contact,
        organizationPrefix,
        ;
    }

}
