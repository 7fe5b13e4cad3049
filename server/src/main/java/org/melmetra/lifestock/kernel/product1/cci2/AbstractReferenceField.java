package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AbstractReferenceField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractReferenceField
    extends org.melmetra.lifestock.kernel.product1.cci2.AbstractCustomField {

}
