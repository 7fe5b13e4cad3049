package org.melmetra.lifestock.kernel.address1.cci2;

/**
 * The class QrPaymentAddressable of the model package org.melmetra.lifestock.kernel.address1.
 */
public interface QrPaymentAddressable
    extends org.openmdx.base.cci2.BasicObject {

}
