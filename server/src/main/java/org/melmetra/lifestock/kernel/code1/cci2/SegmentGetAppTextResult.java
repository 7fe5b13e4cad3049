package org.melmetra.lifestock.kernel.code1.cci2;

/**
 * The structure SegmentGetAppTextResult of the model package org.melmetra.lifestock.kernel.code1.
 */
public interface SegmentGetAppTextResult {

}
