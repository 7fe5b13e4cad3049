package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * Type for geolocation.
 */
public interface LngLatT {

	/**
	 * This enumeration defines all members as defined by this type.
	 */
	enum Member {

		/**
		 * The mandatory feature latitude (type java.math.BigDecimal; multiplicity 1; modifiable).
		 */
		latitude,

		/**
		 * The mandatory feature longitude (type java.math.BigDecimal; multiplicity 1; modifiable).
		 */
		longitude,
	}

	/**
	 * Retrieve latitude.
	 * 
	 * @return
	 *     An object of type java.math.BigDecimal.
	 */
	java.math.BigDecimal getLatitude(
	);

	/**
	 * Retrieve longitude.
	 * 
	 * @return
	 *     An object of type java.math.BigDecimal.
	 */
	java.math.BigDecimal getLongitude(
	);

}
