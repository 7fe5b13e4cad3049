package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * A named list of keywords.
 * 
 */
public interface KeywordListT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.KeywordListT {

    /**
     * Name.
     * 
     */
    public String getName(
    );

}
