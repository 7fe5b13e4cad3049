/*
 * Address entry with an id, an address string, an int type value and a comment, which the query
 * view treats as optional.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface AddressT {

    String getAddress();
    String getAddressId();
    int getAddressType();
    String getComment();

    enum Member {
        address,
        addressId,
        addressType,
        comment,
        ;
    }

}
