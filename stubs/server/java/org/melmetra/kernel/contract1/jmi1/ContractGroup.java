// Stand-in for org.melmetra.kernel.contract1.jmi1.ContractGroup of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.jmi1;

public interface ContractGroup
    extends org.melmetra.kernel.contract1.cci2.ContractGroup,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

}
