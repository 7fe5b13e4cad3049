package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * A resource.
 * 
 */
public interface ResourceT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.ResourceT {

    /**
     * Name.
     * 
     */
    public String getName(
    );

    /**
     * Resource id.
     * 
     */
    public String getResourceId(
    );

}
