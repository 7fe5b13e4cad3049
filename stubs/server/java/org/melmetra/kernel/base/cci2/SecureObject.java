// Stand-in for org.melmetra.kernel.base.cci2.SecureObject of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.cci2;

public interface SecureObject
    extends org.openmdx.base.cci2.BasicObject {

}
