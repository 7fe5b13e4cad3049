package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * The AccountT interface represents an Account.
 * 
 */
public interface AccountT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.AccountT {

    /**
     * Account id.
     * 
     */
    public String getAccountId(
    );

    /**
     * Account number.
     * 
     */
    public String getAccountNumber(
    );

    /**
     * Addresses.
     * 
     */
    public java.util.List<AddressT> getAddress(
    );

    /**
     * Coordinates.
     * 
     */
    public java.util.List<LngLatT> getCoordinates(
    );

    /**
     * Details document.
     * 
     */
    public String getDetailsDocument(
    );

    /**
     * Employer id.
     * 
     */
    public String getEmployerId(
    );

    /**
     * Employer name.
     * 
     */
    public String getEmployerName(
    );

    /**
     * First name.
     * 
     */
    public String getFirstName(
    );

    /**
     * Media infos.
     * 
     */
    public java.util.List<MediaInfoT> getMediaInfo(
    );

    /**
     * Name.
     * 
     */
    public String getName(
    );

    /**
     * Longer description
     * 
     */
    public String getNote(
    );

    /**
     * Warning text.
     * 
     */
    public String getWarningText(
    );

}
