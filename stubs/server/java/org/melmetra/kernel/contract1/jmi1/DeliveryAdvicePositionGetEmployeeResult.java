// Stand-in for org.melmetra.kernel.contract1.jmi1.DeliveryAdvicePositionGetEmployeeResult of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.jmi1;

public interface DeliveryAdvicePositionGetEmployeeResult
    extends org.melmetra.kernel.contract1.cci2.DeliveryAdvicePositionGetEmployeeResult,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    org.melmetra.kernel.account1.jmi1.Contact getEmp();

}
