package org.openmdx.lifestock.security.realm1.jmi1;

/**
 * The class BusinessGroups of the model package org.openmdx.lifestock.security.realm1.
 */
public interface BusinessGroups
    extends org.openmdx.lifestock.security.realm1.cci2.BusinessGroups,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.security.realm1.jmi1.PrincipalGroup getAccountReadGroup();

    org.melmetra.security.realm1.jmi1.PrincipalGroup getAccountUpdateGroup();

    org.melmetra.security.realm1.jmi1.PrincipalGroup getAccountingGroup();

    org.melmetra.security.realm1.jmi1.PrincipalGroup getReadGroup();

    org.melmetra.security.realm1.jmi1.PrincipalGroup getUpdateGroup();

}
