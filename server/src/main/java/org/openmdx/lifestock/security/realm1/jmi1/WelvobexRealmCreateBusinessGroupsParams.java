package org.openmdx.lifestock.security.realm1.jmi1;

/**
 * The structure WelvobexRealmCreateBusinessGroupsParams of the model package org.openmdx.lifestock.security.realm1.
 */
public interface WelvobexRealmCreateBusinessGroupsParams
    extends org.openmdx.lifestock.security.realm1.cci2.WelvobexRealmCreateBusinessGroupsParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
