// Stand-in for org.melmetra.kernel.contract1.jmi1.ContractType of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.jmi1;

public interface ContractType
    extends org.melmetra.kernel.contract1.cci2.ContractType,
        org.openmdx.base.jmi1.BasicObject {

    short getContractType();

}
