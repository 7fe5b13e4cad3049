// Stand-in for org.melmetra.kernel.contract1.cci2.AbstractContract of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.cci2;

public interface AbstractContract
    extends org.openmdx.base.cci2.BasicObject {

}
