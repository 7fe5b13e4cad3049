package org.melmetra.lifestock.kernel.interface1.jmi1;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The LocationTraceT interface represents a Location trace.
 * 
 */
public interface LocationTraceT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.LocationTraceT {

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

    /**
     * Speed.
     * 
     */
    public BigDecimal getSpeed(
    );

    /**
     * Time.
     * 
     */
    public Date getTime(
    );

}
