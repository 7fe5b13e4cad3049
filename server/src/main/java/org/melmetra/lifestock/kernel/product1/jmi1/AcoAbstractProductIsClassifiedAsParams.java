package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure AcoAbstractProductIsClassifiedAsParams of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoAbstractProductIsClassifiedAsParams
    extends org.melmetra.lifestock.kernel.product1.cci2.AcoAbstractProductIsClassifiedAsParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

}
