// Stand-in for org.melmetra.kernel.base.jmi1.ModifyOwningGroupParams of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.jmi1;

public interface ModifyOwningGroupParams
    extends org.melmetra.kernel.base.cci2.ModifyOwningGroupParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    org.melmetra.security.realm1.cci2.PrincipalGroup getGroup();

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
