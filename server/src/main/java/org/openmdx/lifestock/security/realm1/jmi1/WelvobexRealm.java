package org.openmdx.lifestock.security.realm1.jmi1;

/**
 * The class WelvobexRealm of the model package org.openmdx.lifestock.security.realm1.
 */
public interface WelvobexRealm
    extends org.openmdx.lifestock.security.realm1.cci2.WelvobexRealm,
        org.openmdx.security.realm1.jmi1.Realm {

    org.openmdx.lifestock.security.realm1.jmi1.BusinessGroups getBusinessObjectGroups(org.openmdx.lifestock.security.realm1.jmi1.WelvobexRealmGetBusinessObjectGroupsParams params);

}
