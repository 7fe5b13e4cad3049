package org.melmetra.lifestock.kernel.address1.jmi1;

/**
 * The class QrPaymentAddressable of the model package org.melmetra.lifestock.kernel.address1.
 */
public interface QrPaymentAddressable
    extends org.melmetra.lifestock.kernel.address1.cci2.QrPaymentAddressable,
        org.openmdx.base.jmi1.BasicObject {

    String getQrBancReference();

    java.lang.String getQrIban();

}
