package org.melmetra.lifestock.kernel.admin1.jmi1;

/**
 * The structure WelvobexUserManagementCreateTabletLoginParams of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface WelvobexUserManagementCreateTabletLoginParams
    extends org.melmetra.lifestock.kernel.admin1.cci2.WelvobexUserManagementCreateTabletLoginParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.lang.String getAlias();

    org.melmetra.lifestock.kernel.account1.cci2.Business getBusiness();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        alias,
        business,
        ;
    }

}
