package org.melmetra.lifestock.kernel.code1.jmi1;

/**
 * The structure SegmentGetCdTextParams of the model package org.melmetra.lifestock.kernel.code1.
 */
public interface SegmentGetCdTextParams
    extends org.melmetra.lifestock.kernel.code1.cci2.SegmentGetCdTextParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.lang.Short getCode();

    java.lang.String getFeature();

    java.lang.Short getLang();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        code,
        feature,
        lang,
        ;
    }

}
