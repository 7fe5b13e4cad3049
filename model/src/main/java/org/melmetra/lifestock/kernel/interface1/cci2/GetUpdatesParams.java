package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The parameters to the getUpdates operation of the MDC resource interface.
 */
public interface GetUpdatesParams {

	/**
	 * This enumeration defines all members as defined by this type.
	 */
	enum Member {

		/**
		 * The mandatory feature feedId (type java.lang.String; multiplicity 1; modifiable).
		 * 
		 * The feed id.
		 */
		feedId,

		/**
		 * The mandatory feature lastGeneration (type int; multiplicity 1; modifiable).
		 * 
		 * The client's last generation.
		 */
		lastGeneration,

		/**
		 * The mandatory feature lastSyncTime (type org.w3c.cci2.DateTime; multiplicity 1; modifiable).
		 * 
		 * The last sync time.
		 */
		lastSyncTime,

		/**
		 * The mandatory feature sequenceNumber (type int; multiplicity 1; modifiable).
		 * 
		 * The client's request number.
		 */
		sequenceNumber,
	}

	java.lang.String getFeedId(
	);

	/**
	 * Primitive int because lastGeneration has multiplicity 1, so there is no unset state to
	 * represent.
	 */
	int getLastGeneration(
	);

	/**
	 * The model type is DateTime; it is surfaced here as java.util.Date.
	 */
	java.util.Date getLastSyncTime(
	);

	int getSequenceNumber(
	);

}
