package org.melmetra.lifestock.kernel.account1.cci2;

/**
 * The class Segment of the model package org.melmetra.lifestock.kernel.account1.
 */
public interface Segment
    extends org.melmetra.kernel.account1.cci2.Segment {

}
