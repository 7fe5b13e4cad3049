package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class IntegerField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface IntegerField
    extends org.melmetra.lifestock.kernel.product1.cci2.IntegerField,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.lifestock.kernel.product1.jmi1.CustomField {

    java.lang.Integer getIntegerValue();

}
