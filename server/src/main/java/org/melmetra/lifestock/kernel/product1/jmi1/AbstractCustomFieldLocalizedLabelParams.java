package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure AbstractCustomFieldLocalizedLabelParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractCustomFieldLocalizedLabelParams
    extends org.melmetra.lifestock.kernel.product1.cci2.AbstractCustomFieldLocalizedLabelParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
