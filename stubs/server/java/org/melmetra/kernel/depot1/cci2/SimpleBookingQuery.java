// Stand-in for org.melmetra.kernel.depot1.cci2.SimpleBookingQuery of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.depot1.cci2;

public interface SimpleBookingQuery
    extends org.openmdx.base.cci2.BasicObjectQuery {

    org.w3c.cci2.ComparableTypePredicate<java.lang.Short> bookingType();

    org.w3c.cci2.AnyTypePredicate thereExistsPosition();

    org.w3c.cci2.ComparableTypePredicate<java.util.Date> valueDate();

}
