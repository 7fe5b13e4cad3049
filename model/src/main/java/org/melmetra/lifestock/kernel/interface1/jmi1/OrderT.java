package org.melmetra.lifestock.kernel.interface1.jmi1;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Order.
 * 
 */
public interface OrderT
    extends org.openmdx.base.accessor.jmi.cci.RefStruct_1_0,
        org.melmetra.lifestock.kernel.interface1.cci2.OrderT {

    /**
     * Id of assigned resource.
     * 
     */
    public String getAssignedToResourceId(
    );

    /**
     * Coordinates.
     * 
     */
    public java.util.List<LngLatT> getCoordinates(
    );

    /**
     * Customer reference.
     * 
     */
    public String getCustomerReference(
    );

    /**
     * Details document.
     * 
     */
    public String getDetailsDocument(
    );

    /**
     * Group assignments.
     * 
     */
    public java.util.List<OrderGroupAssignmentT> getGroups(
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
     * Date of order.
     * 
     */
    public Date getOrderDate(
    );

    /**
     * Order id.
     * 
     */
    public String getOrderId(
    );

    /**
     * Partner id.
     * 
     */
    public String getPartnerId(
    );

    /**
     * Name of partner.
     * 
     */
    public String getPartnerName(
    );

    /**
     * Planned duration [hrs].
     * 
     */
    public BigDecimal getPlannedDurationHrs(
    );

    /**
     * Positions.
     * 
     */
    public java.util.List<OrderPositionT> getPositions(
    );

    /**
     * Related product name.
     * 
     */
    public String getRelatedProductName(
    );

    /**
     * Search key.
     * 
     */
    public String getSearchKey(
    );

    /**
     * Time details (HTML).
     * 
     */
    public String getTimeDetailsHtml(
    );

    /**
     * Transportation group.
     * 
     */
    public Short getTransportationGroup(
    );

}
