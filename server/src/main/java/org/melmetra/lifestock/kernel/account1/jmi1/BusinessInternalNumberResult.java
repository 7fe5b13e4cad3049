package org.melmetra.lifestock.kernel.account1.jmi1;

/**
 * The structure BusinessInternalNumberResult of the model package org.melmetra.lifestock.kernel.account1.
 */
public interface BusinessInternalNumberResult
    extends org.melmetra.lifestock.kernel.account1.cci2.BusinessInternalNumberResult,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.lang.String getNr();

}
