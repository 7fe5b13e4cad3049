package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * Parameters for adding location traces.
 * 
 */
public interface AddLocationTraceParams
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.AddLocationTraceParams {

}
