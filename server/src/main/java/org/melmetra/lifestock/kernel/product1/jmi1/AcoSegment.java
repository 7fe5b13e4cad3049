package org.melmetra.lifestock.kernel.product1.jmi1;

/**
 * The class AcoSegment of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoSegment
    extends org.melmetra.lifestock.kernel.product1.cci2.AcoSegment,
        org.openmdx.base.jmi1.Segment,
        org.melmetra.kernel.product1.jmi1.Segment {

    <T extends org.melmetra.lifestock.kernel.product1.jmi1.AcoProductClassification> java.util.List<T> getProductClassification(org.melmetra.lifestock.kernel.product1.cci2.AcoProductClassificationQuery query);

}
