// Stand-in for org.melmetra.kernel.base.jmi1.SetOwningUserParams of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.base.jmi1;

public interface SetOwningUserParams
    extends org.melmetra.kernel.base.cci2.SetOwningUserParams,
        org.openmdx.base.accessor.jmi.cci.RefStruct_1_0 {

    java.lang.Short getMode();

    org.melmetra.security.realm1.cci2.User getUser();

    /**
     * One constant per member, named after it.
     */
    enum Member {
        mode,
        user,
        ;
    }

}
