package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class BooleanField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface BooleanField
    extends org.melmetra.lifestock.kernel.product1.cci2.CustomField,
        org.melmetra.lifestock.kernel.product1.cci2.AbstractBooleanField {

}
