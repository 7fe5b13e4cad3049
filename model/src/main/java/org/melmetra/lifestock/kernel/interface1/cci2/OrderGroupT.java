package org.melmetra.lifestock.kernel.interface1.cci2;

import java.util.Date;

/**
 * Type used when requesting a list of order groups available via getUpdates.
 */
public interface OrderGroupT {

	/**
	 * This enumeration defines all members as defined by this type.
	 */
	enum Member {

		/**
		 * The optional feature assignedToResourceId (type java.lang.String; multiplicity 0..1; modifiable).
		 * 
		 * The resource which is assigned to the order group.
		 */
		assignedToResourceId,

		/**
		 * The optional feature checksum (type java.lang.String; multiplicity 0..1; modifiable).
		 * 
		 * The group's checksum.
		 */
		checksum,

		/**
		 * The optional feature description (type java.lang.String; multiplicity 0..1; modifiable).
		 * 
		 * The group's description.
		 */
		description,

		/**
		 * The mandatory feature groupType (type int; multiplicity 1; modifiable).
		 */
		groupType,

		/**
		 * The mandatory feature id (type java.lang.String; multiplicity 1; modifiable).
		 * 
		 * The group's id.
		 */
		id,

		/**
		 * The mandatory feature name (type java.lang.String; multiplicity 1; modifiable).
		 * 
		 * The group's name.
		 */
		name,

		/**
		 * The optional feature plannedExecutionAt (type org.w3c.cci2.DateTime; multiplicity 0..1; modifiable).
		 * 
		 * Planned execution at date.
		 */
		plannedExecutionAt,
	}

	/**
	 * Optional; a group need not be assigned to any resource.
	 */
	java.lang.String getAssignedToResourceId(
	);

	/**
	 * Optional checksum string.
	 */
	java.lang.String getChecksum(
	);

	java.lang.String getDescription(
	);

	/**
	 * Primitive int because groupType is mandatory.
	 */
	int getGroupType(
	);

	java.lang.String getId(
	);

	java.lang.String getName(
	);

	/**
	 * Optional DateTime surfaced as java.util.Date.
	 */
	Date getPlannedExecutionAt(
	);

}
