package org.melmetra.lifestock.kernel.code1.jmi1;

/**
 * The structure SegmentCodesParams of the model package org.melmetra.lifestock.kernel.code1.
 */
public interface SegmentCodesParams
    extends org.melmetra.lifestock.kernel.code1.cci2.SegmentCodesParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.lang.String getFeature();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        feature,
        ;
    }

}
