package org.melmetra.lifestock.kernel.code1.cci2;

/**
 * The structure SegmentGetCdTextResult of the model package org.melmetra.lifestock.kernel.code1.
 */
public interface SegmentGetCdTextResult {

}
