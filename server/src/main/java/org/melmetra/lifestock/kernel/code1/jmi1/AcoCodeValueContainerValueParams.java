package org.melmetra.lifestock.kernel.code1.jmi1;

/**
 * The structure AcoCodeValueContainerValueParams of the model package org.melmetra.lifestock.kernel.code1.
 */
public interface AcoCodeValueContainerValueParams
    extends org.melmetra.lifestock.kernel.code1.cci2.AcoCodeValueContainerValueParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.lang.Object getCode();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        code,
        ;
    }

}
