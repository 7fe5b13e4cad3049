package org.melmetra.lifestock.kernel.interface1.jmi1;

/**
 * A location.
 * 
 */
public interface LocationT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.LocationT {

    /**
     * Ean.
     * 
     */
    public String getEan(
    );

    /**
     * Location type.
     * 
     */
    public Integer getLocationType(
    );

    /**
     * Name.
     * 
     */
    public String getName(
    );

    /**
     * Of business id.
     * 
     */
    public String getOfBusinessId(
    );

}
