// Stand-in for org.melmetra.kernel.generic.jmi1.Media of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.generic.jmi1;

public interface Media
    extends org.melmetra.kernel.generic.cci2.Media,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getContentName();

}
