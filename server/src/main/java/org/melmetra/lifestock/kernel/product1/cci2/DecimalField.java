package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class DecimalField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface DecimalField
    extends org.melmetra.lifestock.kernel.product1.cci2.CustomField,
        org.melmetra.lifestock.kernel.product1.cci2.AbstractDecimalField {

}
