package org.melmetra.lifestock.kernel.code1.jmi1;

/**
 * The structure SegmentGetAppTextParams of the model package org.melmetra.lifestock.kernel.code1.
 */
public interface SegmentGetAppTextParams
    extends org.melmetra.lifestock.kernel.code1.cci2.SegmentGetAppTextParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.lang.String getKey();

    java.lang.Short getLang();

    java.lang.String getTextTable();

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
