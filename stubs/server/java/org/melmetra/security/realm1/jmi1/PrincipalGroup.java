// Stand-in for org.melmetra.security.realm1.jmi1.PrincipalGroup of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.security.realm1.jmi1;

public interface PrincipalGroup
    extends org.melmetra.security.realm1.cci2.PrincipalGroup,
        org.melmetra.security.realm1.jmi1.Principal,
        org.openmdx.security.realm1.jmi1.Group {

    java.util.List<org.openmdx.security.realm1.jmi1.Role> getGrantedRole();

}
