package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure CustomFieldApplyTypeParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface CustomFieldApplyTypeParams
    extends org.melmetra.lifestock.kernel.product1.cci2.CustomFieldApplyTypeParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
