// Stand-in for org.melmetra.security.realm1.jmi1.Principal of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.security.realm1.jmi1;

public interface Principal
    extends org.melmetra.security.realm1.cci2.Principal,
        org.openmdx.security.realm1.jmi1.Principal {

}
