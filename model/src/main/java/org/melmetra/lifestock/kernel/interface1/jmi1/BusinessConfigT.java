package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * The BusinessConfig interface represents the basic business configuration.
 * 
 */
public interface BusinessConfigT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.BusinessConfigT {

    /**
     * Business address.
     * 
     */
    public String getBusinessAddress(
    );

    /**
     * Business id.
     * 
     */
    public String getBusinessId(
    );

    /**
     * Business name.
     * 
     */
    public String getBusinessName(
    );

    /**
     * Client employee group id.
     * 
     */
    public String getClientEmployeeGroupId(
    );

    /**
     * Contact id.
     * 
     */
    public String getContactId(
    );

    /**
     * Contact name.
     * 
     */
    public String getContactName(
    );

    /**
     * Coordinates.
     * 
     */
    public java.util.List<LngLatT> getCoordinates(
    );

    /**
     * Business currency.
     * 
     */
    public String getCurrency(
    );

    /**
     * Keyword lists.
     * 
     */
    public java.util.List<KeywordListT> getKeywordList(
    );

    /**
     * Business logo.
     * 
     */
    public byte[] getLogo(
    );

    /**
     * Media infos.
     * 
     */
    public java.util.List<MediaInfoT> getMediaInfo(
    );

    /**
     * Number specs.
     * 
     */
    public java.util.List<NumberSpecT> getNumberSpec(
    );

    /**
     * Resources.
     * 
     */
    public java.util.List<ResourceT> getResources(
    );

    /**
     * Business settings protection config.
     * 
     */
    public String getSettingsProtection(
    );

    /**
     * VAT number.
     * 
     */
    public String getVatNumber(
    );

    /**
     * Flag indicating if location trace is enabled.
     * 
     */
    public Boolean isLocationTraceEnabled(
    );

    /**
     * Flag indicating if order positions are locked.
     * 
     */
    public Boolean isOrderPositionsLocked(
    );

}
