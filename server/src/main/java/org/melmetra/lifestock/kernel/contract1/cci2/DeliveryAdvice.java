package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The class DeliveryAdvice of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface DeliveryAdvice
    extends org.openmdx.base.cci2.BasicObject {

}
