package org.melmetra.lifestock.kernel.interface1.cci2;

import java.util.Date;

/**
 * The group an order is assigned to.
 */
public interface OrderGroupAssignmentT {

	/**
	 * This enumeration defines all members as defined by this type.
	 */
	enum Member {

		/**
		 * The optional feature breakFrom (type org.w3c.cci2.DateTime; multiplicity 0..1; modifiable).
		 * 
		 * The order break from date.
		 */
		breakFrom,

		/**
		 * The optional feature breakUntil (type org.w3c.cci2.DateTime; multiplicity 0..1; modifiable).
		 * 
		 * The order break until date.
		 */
		breakUntil,

		/**
		 * The mandatory feature groupId (type java.lang.String; multiplicity 1; modifiable).
		 * 
		 * The group's id.
		 */
		groupId,

		/**
		 * The optional feature sequenceNumber (type Integer; multiplicity 0..1; modifiable).
		 * 
		 * The group's sequence number.
		 */
		sequenceNumber,
	}

	/**
	 * Optional DateTime surfaced as java.util.Date; breakFrom and breakUntil may each be absent on
	 * their own.
	 */
	Date getBreakFrom(
	);

	Date getBreakUntil(
	);

	java.lang.String getGroupId(
	);

	/**
	 * Boxed Integer because sequenceNumber is optional; only groupId is mandatory.
	 */
	Integer getSequenceNumber(
	);

}
