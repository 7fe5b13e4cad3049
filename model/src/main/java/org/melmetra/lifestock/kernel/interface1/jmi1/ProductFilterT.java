package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * A product filter.
 * 
 */
public interface ProductFilterT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.ProductFilterT {

    /**
     * Id.
     * 
     */
    public String getId(
    );

    /**
     * Name.
     * 
     */
    public String getName(
    );

    /**
     * Partner id.
     * 
     */
    public String getPartnerId(
    );

}
