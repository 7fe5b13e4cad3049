package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class CustomField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface CustomField
    extends org.melmetra.lifestock.kernel.product1.cci2.AbstractCustomField {

}
