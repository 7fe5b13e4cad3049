// Stand-in for org.melmetra.kernel.generic.cci2.Description of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.generic.cci2;

public interface Description
    extends org.openmdx.base.cci2.BasicObject {

}
