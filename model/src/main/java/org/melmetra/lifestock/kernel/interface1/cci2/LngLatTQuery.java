/*
 * Query over a geolocation, with BigDecimal comparisons and simple ordering for both mandatory
 * coordinates, latitude and longitude.
 */
package org.melmetra.lifestock.kernel.interface1.cci2;

/**
 * The standard query.
 */
public interface LngLatTQuery extends org.w3c.cci2.AnyTypePredicate {

	org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> latitude(
	);

	org.w3c.cci2.ComparableTypePredicate<java.math.BigDecimal> longitude(
	);

	org.w3c.cci2.SimpleTypeOrder orderByLatitude(
	);

	org.w3c.cci2.SimpleTypeOrder orderByLongitude(
	);

}
