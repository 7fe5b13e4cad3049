package org.openmdx.lifestock.security.realm1.jmi1;

/**
 * The structure WelvobexRealmGetBusinessObjectGroupsParams of the model package org.openmdx.lifestock.security.realm1.
 */
public interface WelvobexRealmGetBusinessObjectGroupsParams
    extends org.openmdx.lifestock.security.realm1.cci2.WelvobexRealmGetBusinessObjectGroupsParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
