// Stand-in for org.melmetra.kernel.base.jmi1.DateTimeProperty of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.jmi1;

public interface DateTimeProperty
    extends org.melmetra.kernel.base.cci2.DateTimeProperty,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.kernel.base.jmi1.Property {

    void setDateTimeValue(java.util.Date date);

}
