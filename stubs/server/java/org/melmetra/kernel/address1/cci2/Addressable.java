// Stand-in for org.melmetra.kernel.address1.cci2.Addressable of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.address1.cci2;

public interface Addressable
    extends org.openmdx.base.cci2.BasicObject {

}
