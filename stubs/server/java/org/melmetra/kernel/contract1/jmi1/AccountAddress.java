// Stand-in for org.melmetra.kernel.contract1.jmi1.AccountAddress of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.jmi1;

public interface AccountAddress
    extends org.melmetra.kernel.contract1.cci2.AccountAddress,
        org.openmdx.base.jmi1.BasicObject {

}
