// Stand-in for org.melmetra.kernel.generic.jmi1.Rating of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.generic.jmi1;

public interface Rating
    extends org.melmetra.kernel.generic.cci2.Rating,
        org.openmdx.base.jmi1.BasicObject {

}
