// Stand-in for org.melmetra.kernel.base.jmi1.CheckPermissionsParams of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.jmi1;

public interface CheckPermissionsParams
    extends org.melmetra.kernel.base.cci2.CheckPermissionsParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.lang.String getPrincipalName();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        principalName,
        ;
    }

}
