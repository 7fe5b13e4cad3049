package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class StringField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface StringField
    extends org.melmetra.lifestock.kernel.product1.cci2.StringField,
        org.openmdx.base.jmi1.BasicObject,
        org.melmetra.lifestock.kernel.product1.jmi1.CustomField,
        org.melmetra.lifestock.kernel.product1.jmi1.AbstractStringField {

    java.lang.String getStringValue();

}
