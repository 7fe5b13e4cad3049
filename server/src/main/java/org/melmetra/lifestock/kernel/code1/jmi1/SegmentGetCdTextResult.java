package org.melmetra.lifestock.kernel.code1.jmi1;

/**
 * The structure SegmentGetCdTextResult of the model package org.melmetra.lifestock.kernel.code1.
 */
public interface SegmentGetCdTextResult
    extends org.melmetra.lifestock.kernel.code1.cci2.SegmentGetCdTextResult,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.lang.String getShortText();

}
