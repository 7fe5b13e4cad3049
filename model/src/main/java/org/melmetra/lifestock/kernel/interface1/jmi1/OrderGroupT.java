package org.melmetra.lifestock.kernel.interface1.jmi1;

import java.util.Date;

/**
 * OrderGroupT.
 * 
 */
public interface OrderGroupT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.OrderGroupT {

    /**
     * Id of assigned resource.
     * 
     */
    public String getAssignedToResourceId(
    );

    /**
     * Checksum.
     * 
     */
    public String getChecksum(
    );

    /**
     * Description.
     * 
     */
    public String getDescription(
    );

    /**
     * Group type.
     * 
     */
    public int getGroupType(
    );

    /**
     * Id.
     * 
     */
    public String getId(
    );

    /**
     * Name.
     * 
     */
    public String getName(
    );

    /**
     * Planned execution date.
     * 
     */
    public Date getPlannedExecutionAt(
    );

}
