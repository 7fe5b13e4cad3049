package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * Specification of a number.
 */
public interface NumberSpecT {

	/**
	 * This enumeration defines all members as defined by this type.
	 */
	enum Member {

		/**
		 * The mandatory feature format (type java.lang.String; multiplicity 1; modifiable).
		 * 
		 * Format of the number.
		 */
		format,

		/**
		 * The optional feature helpText (type java.lang.String; multiplicity 0..1; modifiable).
		 * 
		 * The help text.
		 */
		helpText,

		/**
		 * The mandatory feature numberType (type int; multiplicity 1; modifiable).
		 */
		numberType,

		/**
		 * The mandatory feature prefix (type java.lang.String; multiplicity 1; modifiable).
		 * 
		 * The prefix for the number.
		 */
		prefix,

		/**
		 * The mandatory feature scope (type int; multiplicity 1; modifiable).
		 */
		scope,

		/**
		 * The optional feature searchable (type boolean; multiplicity 0..1; modifiable).
		 * 
		 * Tells whether the number is searchable.
		 */
		searchable,
	}

	java.lang.String getFormat(
	);

	/**
	 * helpText is optional, unlike format and prefix.
	 */
	java.lang.String getHelpText(
	);

	/**
	 * Primitive int because numberType is mandatory (multiplicity 1).
	 */
	int getNumberType(
	);

	java.lang.String getPrefix(
	);

	/**
	 * scope is likewise a mandatory int.
	 */
	int getScope(
	);

	/**
	 * Boxed Boolean since searchable is optional; unboxing an absent value throws
	 * NullPointerException.
	 */
	Boolean isSearchable(
	);

}
