// Stand-in for org.melmetra.kernel.generic.jmi1.PropertySet of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.generic.jmi1;

public interface PropertySet
    extends org.melmetra.kernel.generic.cci2.PropertySet,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.kernel.base.jmi1.PropertySet {

    void addProperty(boolean value, java.lang.String string, org.melmetra.kernel.base.jmi1.Property property);

    void setDescription(java.lang.String string);

    void setName(java.lang.String string);

}
