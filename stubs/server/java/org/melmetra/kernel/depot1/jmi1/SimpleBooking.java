// Stand-in for org.melmetra.kernel.depot1.jmi1.SimpleBooking of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.depot1.jmi1;

public interface SimpleBooking
    extends org.melmetra.kernel.depot1.cci2.SimpleBooking,
        org.openmdx.base.jmi1.BasicObject {

    void addProperty(java.lang.String string, org.melmetra.kernel.base.jmi1.Property property);

    java.lang.String getName();

    org.melmetra.kernel.base.jmi1.Property getProperty(String name);

    <T extends org.melmetra.kernel.base.jmi1.BooleanProperty> java.util.List<T> getProperty(org.melmetra.kernel.base.cci2.BooleanPropertyQuery query);

}
