package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure AbstractCustomFieldLocalizedEnumParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractCustomFieldLocalizedEnumParams
    extends org.melmetra.lifestock.kernel.product1.cci2.AbstractCustomFieldLocalizedEnumParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
