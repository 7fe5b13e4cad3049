package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The structure AcoAbstractProductIsClassifiedAsResult of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoAbstractProductIsClassifiedAsResult
    extends org.melmetra.lifestock.kernel.product1.cci2.AcoAbstractProductIsClassifiedAsResult,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    boolean isClassified();

}
