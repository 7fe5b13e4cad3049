package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class IntegerField of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface IntegerField
    extends org.melmetra.lifestock.kernel.product1.cci2.CustomField,
        org.melmetra.lifestock.kernel.product1.cci2.AbstractIntegerField {

}
