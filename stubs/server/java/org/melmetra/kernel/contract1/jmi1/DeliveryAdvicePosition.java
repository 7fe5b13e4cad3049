// Stand-in for org.melmetra.kernel.contract1.jmi1.DeliveryAdvicePosition of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.contract1.jmi1;

public interface DeliveryAdvicePosition
    extends org.melmetra.kernel.contract1.cci2.DeliveryAdvicePosition,
        org.openmdx.base.jmi1.BasicObject {

    org.melmetra.kernel.contract1.jmi1.DeliveryAdvicePositionGetEmployeeResult getEmployee(org.melmetra.lifestock.kernel.base.jmi1.NoArg params);

    org.melmetra.lifestock.kernel.product1.jmi1.AcoAbstractProduct getProduct();

}
