package org.melmetra.lifestock.kernel.address1.cci2;

/**
 * The class EBillingAddressable of the model package org.melmetra.lifestock.kernel.address1.
 */
public interface EBillingAddressable
    extends org.openmdx.base.cci2.BasicObject {

}
