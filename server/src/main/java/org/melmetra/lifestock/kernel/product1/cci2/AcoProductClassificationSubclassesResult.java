package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The structure AcoProductClassificationSubclassesResult of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoProductClassificationSubclassesResult {

}
