package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * Media data.
 */
public interface MediaT {

	/**
	 * This enumeration defines all members as defined by this type.
	 */
	enum Member {

		/**
		 * The optional feature content (type byte[]; multiplicity 0..1; modifiable).
		 * 
		 * The media's content.
		 */
		content,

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
	 * Optional (0..1) raw bytes; the id, mime type and name are mandatory alongside it.
	 */
	byte[] getContent(
	);

	/**
	 * Mandatory; matches the mediaId in MediaInfoT.
	 */
	java.lang.String getMediaId(
	);

	java.lang.String getMimeType(
	);

	java.lang.String getName(
	);

}
