package org.openmdx.lifestock.security.realm1.jmi1;

/**
 * The structure WelvobexRealmGetBusinessUserGroupsParams of the model package org.openmdx.lifestock.security.realm1.
 */
public interface WelvobexRealmGetBusinessUserGroupsParams
    extends org.openmdx.lifestock.security.realm1.cci2.WelvobexRealmGetBusinessUserGroupsParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
