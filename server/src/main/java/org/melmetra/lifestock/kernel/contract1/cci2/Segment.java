package org.melmetra.lifestock.kernel.contract1.cci2;

/**
 * The class Segment of the model package org.melmetra.lifestock.kernel.contract1.
 */
public interface Segment
    extends org.openmdx.base.cci2.Segment {

}
