package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * The NumberSpecT interface represents a NumberSpec.
 * 
 */
public interface NumberSpecT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.NumberSpecT {

    /**
     * Number format.
     * 
     */
    public String getFormat(
    );

    /**
     * Help text.
     * 
     */
    public String getHelpText(
    );

    /**
     * Numeric representation of the number type.
     * 
     */
    public int getNumberType(
    );

    /**
     * Prefix.
     * 
     */
    public String getPrefix(
    );

    /**
     * Numeric representation of the number scope.
     * 
     */
    public int getScope(
    );

    /**
     * Flag indicating if searchable.
     * 
     */
    public Boolean isSearchable(
    );

}
