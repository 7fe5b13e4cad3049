package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure AbstractCustomFieldLocalizedEnumResult of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractCustomFieldLocalizedEnumResult
    extends org.melmetra.lifestock.kernel.product1.cci2.AbstractCustomFieldLocalizedEnumResult,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.lang.String getValue();

}
