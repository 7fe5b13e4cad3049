package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class BooleanField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface BooleanField
    extends org.melmetra.lifestock.kernel.product1.cci2.BooleanField,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.lifestock.kernel.product1.jmi1.CustomField,
        org.melmetra.lifestock.kernel.product1.jmi1.AbstractBooleanField {

    boolean isBooleanValue();

}
