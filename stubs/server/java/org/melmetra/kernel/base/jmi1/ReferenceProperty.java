// Stand-in for org.melmetra.kernel.base.jmi1.ReferenceProperty of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.jmi1;

public interface ReferenceProperty
    extends org.melmetra.kernel.base.cci2.ReferenceProperty,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.kernel.base.jmi1.Property {

    org.openmdx.base.jmi1.ContextCapable getReferenceValue();

    void setReferenceValue(org.openmdx.base.cci2.ContextCapable value);

}
