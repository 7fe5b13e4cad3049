package org.openmdx.lifestock.security.realm1.cci2;

/**
 * The class BusinessGroups of the model package org.openmdx.lifestock.security.realm1.
 */
public interface BusinessGroups
    extends org.openmdx.base.cci2.BasicObject {

}
