package org.openmdx.lifestock.security.realm1.cci2;

/**
 * The structure WelvobexRealmCreateBusinessGroupsParams of the model package org.openmdx.lifestock.security.realm1.
 */
public interface WelvobexRealmCreateBusinessGroupsParams {

    /**
     * One constant per member, named after it.
     */
    enum Member {
        business,
        ;
    }

}
