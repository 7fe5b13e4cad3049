package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure AbstractCustomFieldDisplayValueParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractCustomFieldDisplayValueParams
    extends org.melmetra.lifestock.kernel.product1.cci2.AbstractCustomFieldDisplayValueParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
