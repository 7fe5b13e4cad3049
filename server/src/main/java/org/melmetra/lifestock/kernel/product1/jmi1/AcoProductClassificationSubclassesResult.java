package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure AcoProductClassificationSubclassesResult of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoProductClassificationSubclassesResult
    extends org.melmetra.lifestock.kernel.product1.cci2.AcoProductClassificationSubclassesResult,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.util.List<org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification> getClassification();

}
