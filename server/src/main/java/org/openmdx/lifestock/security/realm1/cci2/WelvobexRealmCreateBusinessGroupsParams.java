package org.openmdx.lifestock.security.realm1.cci2;

/**
 * The structure WelvobexRealmCreateBusinessGroupsParams of the model package org.openmdx.lifestock.security.realm1.
 */
public interface WelvobexRealmCreateBusinessGroupsParams {

    org.melmetra.lifestock.kernel.account1.cci2.Business getBusiness();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        business,
        ;
    }

}
