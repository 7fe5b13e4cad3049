package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The class BillingRule of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface BillingRule
    extends org.openmdx.base.cci2.BasicObject {

}
