package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * An address consisting of one or more address lines.
 * 
 */
public interface AddressT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.AddressT {

    /**
     * Address.
     * 
     */
    public String getAddress(
    );

    /**
     * Address id.
     * 
     */
    public String getAddressId(
    );

    /**
     * Numeric address type.
     * 
     */
    public int getAddressType(
    );

    /**
     * Comment.
     * 
     */
    public String getComment(
    );

}
