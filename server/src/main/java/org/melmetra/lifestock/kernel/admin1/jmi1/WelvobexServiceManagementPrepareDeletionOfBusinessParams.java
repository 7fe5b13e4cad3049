package org.melmetra.lifestock.kernel.admin1.jmi1;

/**
 * The structure WelvobexServiceManagementPrepareDeletionOfBusinessParams of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface WelvobexServiceManagementPrepareDeletionOfBusinessParams
    extends org.melmetra.lifestock.kernel.admin1.cci2.WelvobexServiceManagementPrepareDeletionOfBusinessParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    org.melmetra.lifestock.kernel.account1.cci2.Business getBusiness();

    java.lang.Boolean isTransactionDataOnly();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        business,
        transactionDataOnly,
        ;
    }

}
