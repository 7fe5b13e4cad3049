// Stand-in for org.melmetra.kernel.depot1.jmi1.Segment of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.depot1.jmi1;

public interface Segment
    extends org.melmetra.kernel.depot1.cci2.Segment,
        org.openmdx.base.jmi1.Segment {

    <T extends org.melmetra.kernel.depot1.jmi1.SimpleBooking> java.util.List<T> getSimpleBooking(org.melmetra.kernel.depot1.cci2.SimpleBookingQuery query);

}
