package org.openmdx.lifestock.security.realm1.cci2;

/**
 * The class WelvobexRealm of the model package org.openmdx.lifestock.security.realm1.
 */
public interface WelvobexRealm
    extends org.openmdx.security.realm1.cci2.Realm {

}
