// Stand-in for org.melmetra.security.identity1.jmi1.Subject of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.security.identity1.jmi1;

public interface Subject
    extends org.melmetra.security.identity1.cci2.Subject,
        org.openmdx.security.realm1.jmi1.Subject {

}
