package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure AbstractCustomFieldLocalizedEnumResult of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractCustomFieldLocalizedEnumResult {

}
