package org.melmetra.lifestock.kernel.interface1.cci2;

import java.util.Date;

/**
 * An order.
 */
public interface OrderT {

	/**
	 * This enumeration defines all members as defined by this type.
	 */
	enum Member {

		/**
		 * The optional feature assignedToResourceId (type java.lang.String; multiplicity 0..1; modifiable).
		 * 
		 * The resource the order item is assigned to.
		 */
		assignedToResourceId,

		/**
		 * The optional feature assignedToResourceIds (type java.lang.String; multiplicity *; modifiable).
		 * 
		 * The resources the order item is assigned to.
		 */
		assignedToResourceIds,

		/**
		 * The optional feature coordinates (type org.melmetra.lifestock.kernel.interface1.cci2.LngLatT; multiplicity *; modifiable).
		 * 
		 * An order may have multiple coordinates.
		 */
		coordinates,

		/**
		 * The optional feature customerReference (type java.lang.String; multiplicity 0..1; modifiable).
		 * 
		 * The order item's customer reference.
		 */
		customerReference,

		/**
		 * The optional feature detailsDocument (type java.lang.String; multiplicity 0..1; modifiable).
		 * 
		 * The order item's details document.
		 */
		detailsDocument,

		/**
		 * The optional feature groups (type org.melmetra.lifestock.kernel.interface1.cci2.OrderGroupAssignmentT; multiplicity *; modifiable).
		 */
		groups,

		/**
		 * The optional feature mediaIds (type java.lang.String; multiplicity *; modifiable).
		 * 
		 * List with media ids.
		 */
		mediaIds,

		/**
		 * The optional feature mediaInfo (type org.melmetra.lifestock.kernel.interface1.cci2.MediaInfoT; multiplicity *; modifiable).
		 * 
		 * A collection of MediaInfoT's.
		 */
		mediaInfo,

		/**
		 * The mandatory feature name (type java.lang.String; multiplicity 1; modifiable).
		 * 
		 * The order's name/subject.
		 */
		name,

		/**
		 * The optional feature orderDate (type org.w3c.cci2.DateTime; multiplicity 0..1; modifiable).
		 * 
		 * The order date.
		 */
		orderDate,

		/**
		 * The mandatory feature orderId (type java.lang.String; multiplicity 1; modifiable).
		 * 
		 * The order item's id.
		 */
		orderId,

		/**
		 * The optional feature partnerId (type java.lang.String; multiplicity 0..1; modifiable).
		 * 
		 * The partner to which the order is assigned to. 
		 */
		partnerId,

		/**
		 * The optional feature partnerName (type java.lang.String; multiplicity 0..1; modifiable).
		 * 
		 * The partner's name.
		 */
		partnerName,

		/**
		 * The optional feature plannedDurationHrs (type java.math.BigDecimal; multiplicity 0..1; modifiable).
		 * 
		 * Planned duration in hours.
		 */
		plannedDurationHrs,

		/**
		 * The optional feature positions (type org.melmetra.lifestock.kernel.interface1.cci2.OrderPositionT; multiplicity *; modifiable).
		 */
		positions,

		/**
		 * The optional feature relatedProductName (type java.lang.String; multiplicity 0..1; modifiable).
		 * 
		 * The related product's name.
		 */
		relatedProductName,

		/**
		 * The optional feature searchKey (type java.lang.String; multiplicity 0..1; modifiable).
		 * 
		 * The search key.
		 */
		searchKey,

		/**
		 * The optional feature timeDetailsHtml (type java.lang.String; multiplicity 0..1; modifiable).
		 * 
		 * Time details in HTML format.
		 */
		timeDetailsHtml,

		/**
		 * The optional feature transportationGroup (type Short; multiplicity 0..1; modifiable).
		 * 
		 * A transportation group number.
		 */
		transportationGroup,
	}

	/**
	 * Optional single resource; assignedToResourceIds holds any number of them, and nothing in
	 * this type keeps the two consistent.
	 */
	java.lang.String getAssignedToResourceId(
	);

	/**
	 * Multivalued; may be empty.
	 */
	java.util.List<String> getAssignedToResourceIds(
	);

	<T extends org.melmetra.lifestock.kernel.interface1.cci2.LngLatT> java.util.List<T> getCoordinates(
	);

	java.lang.String getCustomerReference(
	);

	/**
	 * Optional details document held as a String.
	 */
	java.lang.String getDetailsDocument(
	);

	<T extends org.melmetra.lifestock.kernel.interface1.cci2.OrderGroupAssignmentT> java.util.List<T> getGroups(
	);

	/**
	 * Plain media ids; mediaInfo carries id, mime type and name for each media item.
	 */
	java.util.List<String> getMediaIds(
	);

	<T extends org.melmetra.lifestock.kernel.interface1.cci2.MediaInfoT> java.util.List<T> getMediaInfo(
	);

	java.lang.String getName(
	);

	/**
	 * Optional DateTime surfaced as java.util.Date.
	 */
	Date getOrderDate(
	);

	/**
	 * Mandatory, together with name; every other feature of an order is optional.
	 */
	java.lang.String getOrderId(
	);

	/**
	 * partnerId and partnerName are independent optional features.
	 */
	java.lang.String getPartnerId(
	);

	java.lang.String getPartnerName(
	);

	/**
	 * Optional duration in hours as BigDecimal, for example 1.5 for ninety minutes.
	 */
	java.math.BigDecimal getPlannedDurationHrs(
	);

	<T extends org.melmetra.lifestock.kernel.interface1.cci2.OrderPositionT> java.util.List<T> getPositions(
	);

	/**
	 * A name only; no product id accompanies it in this type.
	 */
	java.lang.String getRelatedProductName(
	);

	/**
	 * Optional search key.
	 */
	java.lang.String getSearchKey(
	);

	/**
	 * Optional; the content is HTML markup rather than plain text.
	 */
	java.lang.String getTimeDetailsHtml(
	);

	/**
	 * Boxed Short because transportationGroup is optional; unboxing an absent value throws
	 * NullPointerException.
	 */
	Short getTransportationGroup(
	);

}
