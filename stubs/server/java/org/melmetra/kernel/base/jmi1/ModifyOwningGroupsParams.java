// Stand-in for org.melmetra.kernel.base.jmi1.ModifyOwningGroupsParams of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.jmi1;

public interface ModifyOwningGroupsParams
    extends org.melmetra.kernel.base.cci2.ModifyOwningGroupsParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.util.List<org.melmetra.security.realm1.jmi1.PrincipalGroup> getGroup();

    java.lang.Short getMode();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        group,
        mode,
        ;
    }

}
