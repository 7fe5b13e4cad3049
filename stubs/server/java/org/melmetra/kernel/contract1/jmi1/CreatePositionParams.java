// Stand-in for org.melmetra.kernel.contract1.jmi1.CreatePositionParams of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.jmi1;

public interface CreatePositionParams
    extends org.melmetra.kernel.contract1.cci2.CreatePositionParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
