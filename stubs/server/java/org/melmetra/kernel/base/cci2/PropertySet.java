// Stand-in for org.melmetra.kernel.base.cci2.PropertySet of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.cci2;

public interface PropertySet
    extends org.openmdx.base.cci2.BasicObject,
        org.melmetra.kernel.base.cci2.SecureObject {

}
