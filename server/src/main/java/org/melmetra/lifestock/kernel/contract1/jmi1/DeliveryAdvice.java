package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The class DeliveryAdvice of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface DeliveryAdvice
    extends org.melmetra.lifestock.kernel.contract1.cci2.DeliveryAdvice,
        org.openmdx.base.jmi1.BasicObject {

    <T extends org.melmetra.kernel.contract1.jmi1.DeliveryAdvicePosition> java.util.List<T> getPosition();

}
