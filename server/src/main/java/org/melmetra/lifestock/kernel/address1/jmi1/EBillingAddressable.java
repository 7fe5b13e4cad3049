package org.melmetra.lifestock.kernel.address1.jmi1;

/**
 * The class EBillingAddressable of the model package org.melmetra.lifestock.kernel.address1.
 */
public interface EBillingAddressable
    extends org.melmetra.lifestock.kernel.address1.cci2.EBillingAddressable,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getGlobalIdentificationNumber();

    java.lang.String getGlobalIdentificationSchema();

}
