package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class ReferenceField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface ReferenceField
    extends org.melmetra.lifestock.kernel.product1.cci2.CustomField,
        org.melmetra.lifestock.kernel.product1.cci2.AbstractReferenceField {

}
