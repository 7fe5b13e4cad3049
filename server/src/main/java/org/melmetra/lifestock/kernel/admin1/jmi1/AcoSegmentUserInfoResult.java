package org.melmetra.lifestock.kernel.admin1.jmi1;

/**
 * The structure AcoSegmentUserInfoResult of the model package org.melmetra.lifestock.kernel.admin1.
 */
public interface AcoSegmentUserInfoResult
    extends org.melmetra.lifestock.kernel.admin1.cci2.AcoSegmentUserInfoResult,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    org.melmetra.lifestock.kernel.account1.jmi1.Business getBusiness();

    boolean isAdmin();

}
