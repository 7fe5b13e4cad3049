/*
 * Builds filter and sort conditions over orders. Each method returns a predicate or ordering
 * object for one order feature, and callers combine these to narrow and sort results. The return
 * type shows a feature's shape: OptionalFeaturePredicate for a value that may be absent,
 * MultivaluedFeaturePredicate for a collection, and a bare StringTypePredicate for a value matched
 * directly. Conditions on the values of optional and collection features go through paired forAll
 * and thereExists methods.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

import java.math.BigDecimal;
import java.util.Date;

public interface OrderTQuery
    extends org.w3c.cci2.AnyTypePredicate
{

    /**
     * This single optional resource id is a separate feature from the assignedToResourceIds
     * collection below, and each has its own forAll and thereExists pair.
     */
    org.w3c.cci2.OptionalFeaturePredicate assignedToResourceId(
    );

    org.w3c.cci2.MultivaluedFeaturePredicate assignedToResourceIds(
    );

    /**
     * This tests the coordinates collection as a whole; conditions on the fields of each point go
     * through forAllCoordinates or thereExistsCoordinates, which return a nested LngLatTQuery.
     */
    org.w3c.cci2.MultivaluedFeaturePredicate coordinates(
    );

    org.w3c.cci2.OptionalFeaturePredicate customerReference(
    );

    org.w3c.cci2.OptionalFeaturePredicate detailsDocument(
    );

    /**
     * A forAll method states a condition that every value of the feature must meet, while its
     * thereExists counterpart further down needs only one matching value.
     */
    org.w3c.cci2.StringTypePredicate forAllAssignedToResourceId(
    );

    org.w3c.cci2.StringTypePredicate forAllAssignedToResourceIds(
    );

    org.melmetra.lifestock.kernel.interface1.cci2.LngLatTQuery forAllCoordinates(
    );

    org.w3c.cci2.StringTypePredicate forAllCustomerReference(
    );

    org.w3c.cci2.StringTypePredicate forAllDetailsDocument(
    );

    /**
     * Group, media info and position conditions are written against nested query types, not plain
     * values.
     */
    org.melmetra.lifestock.kernel.interface1.cci2.OrderGroupAssignmentTQuery forAllGroups(
    );

    org.w3c.cci2.StringTypePredicate forAllMediaIds(
    );

    org.melmetra.lifestock.kernel.interface1.cci2.MediaInfoTQuery forAllMediaInfo(
    );

    /**
     * The comparable predicates carry the feature's Java type, so they allow ordered comparisons:
     * Date here, BigDecimal for planned hours and Short for transportation group.
     */
    org.w3c.cci2.ComparableTypePredicate<Date> forAllOrderDate(
    );

    org.w3c.cci2.ComparableTypePredicate<BigDecimal> forAllPlannedDurationHrs(
    );

    org.melmetra.lifestock.kernel.interface1.cci2.OrderPositionTQuery forAllPositions(
    );

    org.w3c.cci2.StringTypePredicate forAllRelatedProductName(
    );

    org.w3c.cci2.StringTypePredicate forAllSearchKey(
    );

    org.w3c.cci2.StringTypePredicate forAllTimeDetailsHtml(
    );

    org.w3c.cci2.ComparableTypePredicate<Short> forAllTransportationGroup(
    );

    org.w3c.cci2.MultivaluedFeaturePredicate groups(
    );

    org.w3c.cci2.MultivaluedFeaturePredicate mediaIds(
    );

    org.w3c.cci2.MultivaluedFeaturePredicate mediaInfo(
    );

    /**
     * name, orderId, partnerId and partnerName have no optional test and no forAll or thereExists
     * pair, so they are matched directly as single values.
     */
    org.w3c.cci2.StringTypePredicate name(
    );

    /**
     * Sort methods exist only for single-valued features. Strings sort through StringTypeOrder,
     * and date, decimal and short features use SimpleTypeOrder.
     */
    org.w3c.cci2.StringTypeOrder orderByAssignedToResourceId(
    );

    org.w3c.cci2.StringTypeOrder orderByCustomerReference(
    );

    org.w3c.cci2.StringTypeOrder orderByDetailsDocument(
    );

    org.w3c.cci2.StringTypeOrder orderByName(
    );

    org.w3c.cci2.SimpleTypeOrder orderByOrderDate(
    );

    org.w3c.cci2.StringTypeOrder orderByOrderId(
    );

    org.w3c.cci2.StringTypeOrder orderByPartnerId(
    );

    org.w3c.cci2.StringTypeOrder orderByPartnerName(
    );

    org.w3c.cci2.SimpleTypeOrder orderByPlannedDurationHrs(
    );

    org.w3c.cci2.StringTypeOrder orderByRelatedProductName(
    );

    org.w3c.cci2.StringTypeOrder orderBySearchKey(
    );

    org.w3c.cci2.StringTypeOrder orderByTimeDetailsHtml(
    );

    org.w3c.cci2.SimpleTypeOrder orderByTransportationGroup(
    );

    /**
     * An optional feature offers only a presence test here; comparisons on the date itself go
     * through forAllOrderDate or thereExistsOrderDate.
     */
    org.w3c.cci2.OptionalFeaturePredicate orderDate(
    );

    org.w3c.cci2.StringTypePredicate orderId(
    );

    org.w3c.cci2.StringTypePredicate partnerId(
    );

    org.w3c.cci2.StringTypePredicate partnerName(
    );

    org.w3c.cci2.OptionalFeaturePredicate plannedDurationHrs(
    );

    org.w3c.cci2.MultivaluedFeaturePredicate positions(
    );

    org.w3c.cci2.OptionalFeaturePredicate relatedProductName(
    );

    org.w3c.cci2.OptionalFeaturePredicate searchKey(
    );

    org.w3c.cci2.StringTypePredicate thereExistsAssignedToResourceId(
    );

    org.w3c.cci2.StringTypePredicate thereExistsAssignedToResourceIds(
    );

    org.melmetra.lifestock.kernel.interface1.cci2.LngLatTQuery thereExistsCoordinates(
    );

    org.w3c.cci2.StringTypePredicate thereExistsCustomerReference(
    );

    org.w3c.cci2.StringTypePredicate thereExistsDetailsDocument(
    );

    org.melmetra.lifestock.kernel.interface1.cci2.OrderGroupAssignmentTQuery thereExistsGroups(
    );

    org.w3c.cci2.StringTypePredicate thereExistsMediaIds(
    );

    org.melmetra.lifestock.kernel.interface1.cci2.MediaInfoTQuery thereExistsMediaInfo(
    );

    org.w3c.cci2.ComparableTypePredicate<Date> thereExistsOrderDate(
    );

    org.w3c.cci2.ComparableTypePredicate<BigDecimal> thereExistsPlannedDurationHrs(
    );

    org.melmetra.lifestock.kernel.interface1.cci2.OrderPositionTQuery thereExistsPositions(
    );

    org.w3c.cci2.StringTypePredicate thereExistsRelatedProductName(
    );

    org.w3c.cci2.StringTypePredicate thereExistsSearchKey(
    );

    org.w3c.cci2.StringTypePredicate thereExistsTimeDetailsHtml(
    );

    org.w3c.cci2.ComparableTypePredicate<Short> thereExistsTransportationGroup(
    );

    org.w3c.cci2.OptionalFeaturePredicate timeDetailsHtml(
    );

    org.w3c.cci2.OptionalFeaturePredicate transportationGroup(
    );

}
