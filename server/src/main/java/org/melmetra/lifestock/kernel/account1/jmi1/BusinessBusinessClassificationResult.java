package org.melmetra.lifestock.kernel.account1.jmi1;

/**
 * The structure BusinessBusinessClassificationResult of the model package org.melmetra.lifestock.kernel.account1.
 */
public interface BusinessBusinessClassificationResult
    extends org.melmetra.lifestock.kernel.account1.cci2.BusinessBusinessClassificationResult,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification getClassification();

}
