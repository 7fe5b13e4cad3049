package org.melmetra.lifestock.kernel.account1.cci2;

/**
 * The class Segment of the model package org.melmetra.lifestock.kernel.account1.
 */
public interface Segment
    extends org.openmdx.base.cci2.Segment {

}
