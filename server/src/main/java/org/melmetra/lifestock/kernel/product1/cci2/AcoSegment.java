package org.melmetra.lifestock.kernel.product1.cci2;

/**
 * The class AcoSegment of the model package org.melmetra.lifestock.kernel.product1.
 */
public interface AcoSegment
    extends org.melmetra.kernel.product1.cci2.Segment {

}
