// Stand-in for org.melmetra.kernel.base.jmi1.PropertySet of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.jmi1;

public interface PropertySet
    extends org.melmetra.kernel.base.cci2.PropertySet,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.kernel.base.jmi1.SecureObject {

    void addProperty(java.lang.String string, org.melmetra.kernel.base.jmi1.Property property);

    java.util.List<org.melmetra.kernel.base.jmi1.Property> getProperty();

    org.melmetra.kernel.base.jmi1.Property getProperty(String name);

    <T extends org.melmetra.kernel.base.jmi1.BooleanProperty> java.util.List<T> getProperty(org.melmetra.kernel.base.cci2.BooleanPropertyQuery query);

    <T extends org.melmetra.kernel.base.jmi1.DateTimeProperty> java.util.List<T> getProperty(org.melmetra.kernel.base.cci2.DateTimePropertyQuery query);

    <T extends org.melmetra.kernel.base.jmi1.DecimalProperty> java.util.List<T> getProperty(org.melmetra.kernel.base.cci2.DecimalPropertyQuery query);

    <T extends org.melmetra.kernel.base.jmi1.IntegerProperty> java.util.List<T> getProperty(org.melmetra.kernel.base.cci2.IntegerPropertyQuery query);

    <T extends org.melmetra.kernel.base.jmi1.Property> java.util.List getProperty(org.melmetra.kernel.base.cci2.PropertyQuery query);

    <T extends org.melmetra.kernel.base.jmi1.ReferenceProperty> java.util.List<T> getProperty(org.melmetra.kernel.base.cci2.ReferencePropertyQuery query);

    <T extends org.melmetra.kernel.base.jmi1.StringProperty> java.util.List<T> getProperty(org.melmetra.kernel.base.cci2.StringPropertyQuery query);

}
