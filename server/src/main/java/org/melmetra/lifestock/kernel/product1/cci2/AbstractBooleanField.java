package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AbstractBooleanField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractBooleanField
    extends org.melmetra.lifestock.kernel.product1.cci2.AbstractCustomField {

}
