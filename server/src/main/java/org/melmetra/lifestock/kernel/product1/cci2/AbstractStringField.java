package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AbstractStringField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractStringField
    extends org.melmetra.lifestock.kernel.product1.cci2.AbstractCustomField {

}
