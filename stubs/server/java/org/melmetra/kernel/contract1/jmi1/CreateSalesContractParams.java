// Stand-in for org.melmetra.kernel.contract1.jmi1.CreateSalesContractParams of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.jmi1;

public interface CreateSalesContractParams
    extends org.melmetra.kernel.contract1.cci2.CreateSalesContractParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
