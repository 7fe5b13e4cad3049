package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class StringField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface StringField
    extends org.melmetra.lifestock.kernel.product1.cci2.CustomField,
        org.melmetra.lifestock.kernel.product1.cci2.AbstractStringField {

}
