package org.melmetra.lifestock.kernel.address1.jmi1;

/**
 * The class PaymentAddressable of the model package org.melmetra.lifestock.kernel.address1.
 */
public interface PaymentAddressable
    extends org.melmetra.lifestock.kernel.address1.cci2.PaymentAddressable,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getAccountNumber();

    org.melmetra.lifestock.kernel.account1.jmi1.Business getFinancialInstitution();

    java.lang.String getReferenceNumber();

}
