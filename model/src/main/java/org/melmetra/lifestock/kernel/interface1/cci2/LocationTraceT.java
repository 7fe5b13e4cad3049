package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * Location trace information.
 */
public interface LocationTraceT {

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

		/**
		 * The optional feature speed (type java.math.BigDecimal; multiplicity 0..1; modifiable).
		 */
		speed,

		/**
		 * The mandatory feature time (type org.w3c.cci2.DateTime; multiplicity 1; modifiable).
		 */
		time,
	}

	java.math.BigDecimal getLatitude(
	);

	java.math.BigDecimal getLongitude(
	);

	/**
	 * Optional (0..1), while latitude, longitude and time are mandatory.
	 */
	java.math.BigDecimal getSpeed(
	);

	/**
	 * Modelled as DateTime, surfaced as java.util.Date.
	 */
	java.util.Date getTime(
	);

}
