package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure AcoAbstractProductVisibleClassificationsResult of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoAbstractProductVisibleClassificationsResult
    extends org.melmetra.lifestock.kernel.product1.cci2.AcoAbstractProductVisibleClassificationsResult,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.util.List<org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification> getClassification();

}
