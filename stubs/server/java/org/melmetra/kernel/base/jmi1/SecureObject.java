// Stand-in for org.melmetra.kernel.base.jmi1.SecureObject of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.jmi1;

public interface SecureObject
    extends org.melmetra.kernel.base.cci2.SecureObject,
        org.openmdx.base.jmi1.BasicObject {

    void addOwningGroup(org.melmetra.kernel.base.jmi1.ModifyOwningGroupParams params);

    java.util.List<org.melmetra.security.realm1.jmi1.PrincipalGroup> getOwningGroup();

    void replaceOwningGroup(org.melmetra.kernel.base.jmi1.ModifyOwningGroupsParams params);

    void setOwningUser(org.melmetra.kernel.base.jmi1.SetOwningUserParams params);

}
