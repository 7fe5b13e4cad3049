// Stand-in for org.melmetra.kernel.base.jmi1.Property of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.jmi1;

public interface Property
    extends org.melmetra.kernel.base.cci2.Property,
        org.openmdx.base.jmi1.BasicObject {

}
