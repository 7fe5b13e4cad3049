package org.openmdx.lifestock.security.realm1.jmi1;

/**
 * The class LoginRealm of the model package org.openmdx.lifestock.security.realm1.
 */
public interface LoginRealm
    extends org.openmdx.lifestock.security.realm1.cci2.LoginRealm,
        org.openmdx.security.realm1.jmi1.Realm {

    <T extends org.melmetra.security.realm1.jmi1.Principal> java.util.List<T> getPrincipal(org.melmetra.security.realm1.cci2.PrincipalQuery query);

}
