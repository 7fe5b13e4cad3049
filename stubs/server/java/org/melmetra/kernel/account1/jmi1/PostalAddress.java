// Stand-in for org.melmetra.kernel.account1.jmi1.PostalAddress of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.account1.jmi1;

public interface PostalAddress
    extends org.melmetra.kernel.account1.cci2.PostalAddress,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getUserString1();

}
