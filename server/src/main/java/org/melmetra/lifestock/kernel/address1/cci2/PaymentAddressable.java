package org.melmetra.lifestock.kernel.address1.cci2;

/**
 * The class PaymentAddressable of the model package org.melmetra.lifestock.kernel.address1.
 */
public interface PaymentAddressable
    extends org.openmdx.base.cci2.BasicObject {

}
