// Stand-in for org.melmetra.security.identity1.cci2.Subject of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.security.identity1.cci2;

public interface Subject
    extends org.openmdx.security.realm1.cci2.Subject {

}
