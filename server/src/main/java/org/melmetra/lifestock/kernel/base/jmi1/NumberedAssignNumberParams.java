package org.melmetra.lifestock.kernel.base.jmi1;

/**
 * The structure NumberedAssignNumberParams of the model package org.melmetra.lifestock.kernel.base.
 */
public interface NumberedAssignNumberParams
    extends org.melmetra.lifestock.kernel.base.cci2.NumberedAssignNumberParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.lang.Short getType();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        type,
        ;
    }

}
