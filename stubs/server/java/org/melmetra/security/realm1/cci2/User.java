// Stand-in for org.melmetra.security.realm1.cci2.User of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.security.realm1.cci2;

public interface User
    extends org.melmetra.security.realm1.cci2.Principal {

}
