package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure AcoAbstractProductVisibleClassificationsResult of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoAbstractProductVisibleClassificationsResult {

}
