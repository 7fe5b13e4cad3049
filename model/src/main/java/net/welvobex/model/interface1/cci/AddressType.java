/*
 * Lists eight contact address kinds: postal, phone, mobile, fax and email variants.
 */
package net.welvobex.model.interface1.cci;

public enum AddressType {

    POSTAL_BUSINESS,
    PHONE_PRIVATE,
    PHONE_BUSINESS,
    PHONE_MOBILE,
    EMAIL_PRIVATE,
    EMAIL_BUSINESS,
    PHONE_FAX,
    POSTAL_PRIVATE

}
