// Stand-in for org.melmetra.kernel.base.jmi1.DecimalProperty of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.jmi1;

public interface DecimalProperty
    extends org.melmetra.kernel.base.cci2.DecimalProperty,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.kernel.base.jmi1.Property {

    void setDecimalValue(java.math.BigDecimal bigDecimal);

}
