/*
 * Query over a location trace point: latitude, longitude and time are mandatory and get direct
 * comparable predicates, while the optional speed is reached through speed() or its exists and
 * for-all forms.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The standard query.
 */
public interface LocationTraceTQuery extends org.w3c.cci2.AnyTypePredicate {

	org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> thereExistsSpeed();

	org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> latitude(
	);

	org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> longitude(
	);

	org.w3c.cci2.OptionalFeaturePredicate speed(
	);

	org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> forAllSpeed();

	/**
	 * time is compared as a java.util.Date.
	 */
	org.w3c.cci2.ComparableTypePredicate<java.util.Date> time(
	);

	org.w3c.cci2.SimpleTypeOrder orderByLatitude(
	);

	org.w3c.cci2.SimpleTypeOrder orderByLongitude(
	);

	org.w3c.cci2.SimpleTypeOrder orderBySpeed(
	);

	org.w3c.cci2.SimpleTypeOrder orderByTime(
	);

}
