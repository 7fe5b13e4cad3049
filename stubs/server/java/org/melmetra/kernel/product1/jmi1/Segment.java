// Stand-in for org.melmetra.kernel.product1.jmi1.Segment of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.product1.jmi1;

public interface Segment
    extends org.melmetra.kernel.product1.cci2.Segment,
        org.openmdx.base.jmi1.Segment {

    <T extends org.melmetra.lifestock.kernel.product1.jmi1.AcoPriceLevel> java.util.List<T> getPriceLevel(org.melmetra.lifestock.kernel.product1.cci2.AcoPriceLevelQuery query);

}
