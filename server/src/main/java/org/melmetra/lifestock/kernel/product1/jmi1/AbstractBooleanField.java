package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class AbstractBooleanField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractBooleanField
    extends org.melmetra.lifestock.kernel.product1.cci2.AbstractBooleanField,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.lifestock.kernel.product1.jmi1.AbstractCustomField {

    boolean isBooleanValue();

}
