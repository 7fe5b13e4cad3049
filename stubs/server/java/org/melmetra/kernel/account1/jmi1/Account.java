// Stand-in for org.melmetra.kernel.account1.jmi1.Account of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.account1.jmi1;

public interface Account
    extends org.melmetra.kernel.account1.cci2.Account,
        org.melmetra.kernel.base.jmi1.SecureObject {

    short getAccountState();

    java.lang.String getExtString0();

    java.lang.String getFullName();

    java.lang.Boolean isDisabled();

    void setExtString0(java.lang.String string);

}
