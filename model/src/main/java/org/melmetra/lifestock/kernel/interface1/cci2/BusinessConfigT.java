/*
 * Configuration record for a business. Its address, id and name are required by the query view. It
 * also holds optional contact, currency, VAT and protection strings, two Boolean flags and a logo
 * as raw bytes. Lists cover coordinates, integer feature values, keyword lists, media, number
 * specs and resources.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

import java.util.List;

public interface BusinessConfigT {

    String getBusinessAddress();
    String getBusinessId();
    String getBusinessName();
    String getClientEmployeeGroupId();
    String getContactId();
    String getContactName();
    <T extends LngLatT> List<T> getCoordinates();
    String getCurrency();
    List<Integer> getDynamicFeatures();
    <T extends KeywordListT> List<T> getKeywordList();
    /**
     * Boolean rather than boolean, so this getter and isOrderPositionsLocked can return null, and
     * unboxing them without a check throws.
     */
    Boolean isLocationTraceEnabled();
    byte[] getLogo();
    <T extends MediaInfoT> List<T> getMediaInfo();
    <T extends NumberSpecT> List<T> getNumberSpec();
    Boolean isOrderPositionsLocked();
    <T extends ResourceT> List<T> getResources();
    String getSettingsProtection();
    String getVatNumber();

    enum Member {
        businessAddress,
        businessId,
        businessName,
        clientEmployeeGroupId,
        contactId,
        contactName,
        coordinates,
        currency,
        dynamicFeatures,
        keywordList,
        locationTraceEnabled,
        logo,
        mediaInfo,
        numberSpec,
        orderPositionsLocked,
        resources,
        settingsProtection,
        vatNumber,
        ;
    }

}
