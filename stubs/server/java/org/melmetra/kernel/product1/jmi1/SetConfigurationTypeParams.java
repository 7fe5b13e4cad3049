// Stand-in for org.melmetra.kernel.product1.jmi1.SetConfigurationTypeParams of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.jmi1;

public interface SetConfigurationTypeParams
    extends org.melmetra.kernel.product1.cci2.SetConfigurationTypeParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
