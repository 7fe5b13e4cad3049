// Stand-in for org.melmetra.kernel.generic.cci2.Rating of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.generic.cci2;

public interface Rating
    extends org.openmdx.base.cci2.BasicObject {

}
