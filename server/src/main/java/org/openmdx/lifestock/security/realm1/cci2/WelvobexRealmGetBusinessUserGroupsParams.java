package org.openmdx.lifestock.security.realm1.cci2;

/**
 * The structure WelvobexRealmGetBusinessUserGroupsParams of the model package org.openmdx.lifestock.security.realm1.
 */
public interface WelvobexRealmGetBusinessUserGroupsParams {

    org.melmetra.lifestock.kernel.account1.cci2.Business getBusiness();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        business,
        ;
    }

}
