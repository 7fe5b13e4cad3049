package org.melmetra.lifestock.kernel.contract1.jmi1;

/**
 * The class BillingRule of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface BillingRule
    extends org.melmetra.lifestock.kernel.contract1.cci2.BillingRule,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getName();

    java.lang.String getRuleNumber();

}
