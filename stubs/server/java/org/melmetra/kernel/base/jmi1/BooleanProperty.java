// Stand-in for org.melmetra.kernel.base.jmi1.BooleanProperty of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.jmi1;

public interface BooleanProperty
    extends org.melmetra.kernel.base.cci2.BooleanProperty,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.kernel.base.jmi1.Property {

    java.lang.String getUserString0();

    java.lang.String getUserString1();

    void setBooleanValue(boolean value);

    void setUserString0(java.lang.String string);

    void setUserString1(java.lang.String string);

    void setUserString2(java.lang.String string);

}
