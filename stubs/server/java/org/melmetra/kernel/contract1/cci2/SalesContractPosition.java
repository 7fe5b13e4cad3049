// Stand-in for org.melmetra.kernel.contract1.cci2.SalesContractPosition of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.cci2;

public interface SalesContractPosition
    extends org.openmdx.base.cci2.BasicObject {

}
