package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * A location.
 */
public interface LocationT {

	/**
	 * This enumeration defines all members as defined by this type.
	 */
	enum Member {

		/**
		 * The optional feature ean (type java.lang.String; multiplicity 0..1; modifiable).
		 * 
		 * The EAN.
		 */
		ean,

		/**
		 * The optional feature locationType (type Integer; multiplicity 0..1; modifiable).
		 */
		locationType,

		/**
		 * The mandatory feature name (type java.lang.String; multiplicity 1; modifiable).
		 * 
		 * The location's name.
		 */
		name,

		/**
		 * The optional feature numbers (type java.lang.String; multiplicity *; modifiable).
		 * 
		 * Possible numbers for this location.
		 */
		numbers,

		/**
		 * The optional feature ofBusinessId (type java.lang.String; multiplicity 0..1; modifiable).
		 * 
		 * The business the location is associated with.
		 */
		ofBusinessId,
	}

	java.lang.String getEan(
	);

	/**
	 * Boxed because locationType is optional (0..1); unboxing an absent value into int throws
	 * NullPointerException.
	 */
	Integer getLocationType(
	);

	java.lang.String getName(
	);

	/**
	 * Multivalued; a location may carry any number of numbers, including none.
	 */
	java.util.List<String> getNumbers(
	);

	/**
	 * Optional (0..1), unlike the mandatory name.
	 */
	java.lang.String getOfBusinessId(
	);

}
