package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure AbstractProductCreatorCreateProductParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AbstractProductCreatorCreateProductParams
    extends org.melmetra.lifestock.kernel.product1.cci2.AbstractProductCreatorCreateProductParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
