package org.melmetra.lifestock.kernel.code1.jmi1;

/**
 * The structure AcoCodeValueEntryCdTextParams of the model package org.melmetra.lifestock.kernel.code1.
 */
public interface AcoCodeValueEntryCdTextParams
    extends org.melmetra.lifestock.kernel.code1.cci2.AcoCodeValueEntryCdTextParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.lang.Short getLang();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        lang,
        ;
    }

}
