package org.openmdx.lifestock.security.realm1.cci2;

/**
 * The class LoginRealm of the model package org.openmdx.lifestock.security.realm1.
 */
public interface LoginRealm
    extends org.openmdx.security.realm1.cci2.Realm {

}
