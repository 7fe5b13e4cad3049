// Stand-in for org.melmetra.kernel.generic.jmi1.LocalizedField of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.generic.jmi1;

public interface LocalizedField
    extends org.melmetra.kernel.generic.cci2.LocalizedField,
        org.openmdx.base.jmi1.BasicObject {

    short getLocale();

    java.lang.String getLocalizedValue();

    java.lang.String getName();

}
