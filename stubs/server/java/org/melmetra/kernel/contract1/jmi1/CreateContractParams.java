// Stand-in for org.melmetra.kernel.contract1.jmi1.CreateContractParams of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.jmi1;

public interface CreateContractParams
    extends org.melmetra.kernel.contract1.cci2.CreateContractParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
