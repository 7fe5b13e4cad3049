// Stand-in for org.melmetra.kernel.base.jmi1.StringProperty of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.jmi1;

public interface StringProperty
    extends org.melmetra.kernel.base.cci2.StringProperty,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.kernel.base.jmi1.Property {

    void setStringValue(java.lang.String string);

}
