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
