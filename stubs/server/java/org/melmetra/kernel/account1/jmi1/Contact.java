// Stand-in for org.melmetra.kernel.account1.jmi1.Contact of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.account1.jmi1;

public interface Contact
    extends org.melmetra.kernel.account1.cci2.Contact,
        org.melmetra.kernel.account1.jmi1.Account {

    java.lang.String getFirstName();

    java.lang.String getLastName();

    short getPreferredWrittenLanguage();

}
