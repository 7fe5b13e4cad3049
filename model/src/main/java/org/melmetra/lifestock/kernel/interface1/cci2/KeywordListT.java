package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * Wrapper for a list of keywords.
 */
public interface KeywordListT {

	/**
	 * This enumeration defines all members declared by this type.
	 */
	enum Member {

		/**
		 * The optional feature keywords (type java.lang.String; multiplicity *; modifiable).
		 * 
		 * A list of keywords.
		 */
		keywords,

		/**
		 * The mandatory feature name (type java.lang.String; multiplicity 1; modifiable).
		 * 
		 * The name of the keyword list.
		 */
		name,
	}

	/**
	 * Retrieve keywords.
	 * 
	 * @return
	 *     An object of type java.lang.String.
	 */
	java.util.List<String> getKeywords(
	);

	/**
	 * Retrieve name.
	 * 
	 * @return
	 *     An object of type java.lang.String.
	 */
	String getName(
	);

}
