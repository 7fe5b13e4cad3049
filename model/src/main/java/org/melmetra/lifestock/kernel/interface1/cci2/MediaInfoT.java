package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * Media information.
 */
public interface MediaInfoT {

	/**
	 * This enumeration defines all members as defined by this type.
	 */
	enum Member {

		/**
		 * The optional feature isDetails (type boolean; multiplicity 0..1; modifiable).
		 */
		isDetails,

		/**
		 * The optional feature isTimeDetails (type boolean; multiplicity 0..1; modifiable).
		 */
		isTimeDetails,

		/**
		 * The mandatory feature mediaId (type java.lang.String; multiplicity 1; modifiable).
		 * 
		 * The media's id.
		 */
		mediaId,

		/**
		 * The mandatory feature mimeType (type java.lang.String; multiplicity 1; modifiable).
		 * 
		 * The mime type of the media to be referenced using mediaId.
		 */
		mimeType,

		/**
		 * The mandatory feature name (type java.lang.String; multiplicity 1; modifiable).
		 */
		name,
	}

	/**
	 * Boxed Boolean because isDetails is optional (0..1); unboxing an absent value throws
	 * NullPointerException.
	 */
	Boolean isDetails(
	);

	/**
	 * Same nullable convention as isDetails.
	 */
	Boolean isTimeDetails(
	);

	/**
	 * Mandatory; MediaT carries the same mediaId together with the content.
	 */
	java.lang.String getMediaId(
	);

	java.lang.String getMimeType(
	);

	java.lang.String getName(
	);

}
