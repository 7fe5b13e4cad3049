package org.melmetra.lifestock.kernel.interface1.jmi1;

import java.math.BigDecimal;

/**
 * A position given by latitude and longitude.
 * 
 */
public interface LngLatT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.LngLatT {

    /**
     * Latitude.
     * 
     */
    public BigDecimal getLatitude(
    );

    /**
     * Longitude.
     * 
     */
    public BigDecimal getLongitude(
    );

}
