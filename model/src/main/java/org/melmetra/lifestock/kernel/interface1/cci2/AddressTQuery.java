/*
 * Query view over AddressT; all four features can be ordered.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

public interface AddressTQuery 
    extends org.w3c.cci2.AnyTypePredicate
{

    org.w3c.cci2.StringTypePredicate address();
    org.w3c.cci2.StringTypePredicate addressId();
    /**
     * addressType is a primitive int in AddressT, so it is compared as Integer and ordered with
     * SimpleTypeOrder instead of StringTypeOrder.
     */
    org.w3c.cci2.ComparableTypePredicate<Integer> addressType();
    org.w3c.cci2.OptionalFeaturePredicate comment();
    org.w3c.cci2.StringTypePredicate forAllComment();
    org.w3c.cci2.StringTypeOrder orderByAddress();
    org.w3c.cci2.StringTypeOrder orderByAddressId();
    org.w3c.cci2.SimpleTypeOrder orderByAddressType();
    org.w3c.cci2.StringTypeOrder orderByComment();
    org.w3c.cci2.StringTypePredicate thereExistsComment();

}
