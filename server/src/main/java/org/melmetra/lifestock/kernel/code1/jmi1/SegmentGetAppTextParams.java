package org.melmetra.lifestock.kernel.code1.jmi1;

/**
 * The structure SegmentGetAppTextParams of the model package org.melmetra.lifestock.kernel.code1.
 */
public interface SegmentGetAppTextParams
    extends org.melmetra.lifestock.kernel.code1.cci2.SegmentGetAppTextParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    /**
     * One constant per member, named after it.
     */
    enum Member {
        key,
        lang,
        textTable,
        ;
    }

}
