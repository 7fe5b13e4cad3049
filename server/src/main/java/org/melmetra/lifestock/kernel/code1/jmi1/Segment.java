package org.melmetra.lifestock.kernel.code1.jmi1;

/**
 * The class Segment of the model package org.melmetra.lifestock.kernel.code1.
 */
public interface Segment
    extends org.melmetra.lifestock.kernel.code1.cci2.Segment,
        org.openmdx.base.jmi1.Segment {

    org.melmetra.lifestock.kernel.code1.jmi1.SegmentGetAppTextResult getAppText(org.melmetra.lifestock.kernel.code1.jmi1.SegmentGetAppTextParams params);

    org.melmetra.lifestock.kernel.code1.jmi1.SegmentGetCdTextResult getCdText(org.melmetra.lifestock.kernel.code1.jmi1.SegmentGetCdTextParams params);

}
