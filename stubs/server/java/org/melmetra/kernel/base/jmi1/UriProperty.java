// Stand-in for org.melmetra.kernel.base.jmi1.UriProperty of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.jmi1;

public interface UriProperty
    extends org.melmetra.kernel.base.cci2.UriProperty,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.kernel.base.jmi1.Property {

    java.lang.String getUriValue();

}
