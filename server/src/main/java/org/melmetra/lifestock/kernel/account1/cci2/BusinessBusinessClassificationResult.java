package org.melmetra.lifestock.kernel.account1.cci2;

/**
 * The structure BusinessBusinessClassificationResult of the model package org.melmetra.lifestock.kernel.account1.
 */
public interface BusinessBusinessClassificationResult {

}
