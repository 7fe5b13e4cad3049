package org.melmetra.lifestock.kernel.code1.jmi1;

/**
 * The structure SegmentGetAppTextResult of the model package org.melmetra.lifestock.kernel.code1.
 */
public interface SegmentGetAppTextResult
    extends org.melmetra.lifestock.kernel.code1.cci2.SegmentGetAppTextResult,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.lang.String getLongText();

}
