// Stand-in for org.melmetra.kernel.base.jmi1.IntegerProperty of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.jmi1;

public interface IntegerProperty
    extends org.melmetra.kernel.base.cci2.IntegerProperty,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.kernel.base.jmi1.Property {

    void setIntegerValue(int value);

}
