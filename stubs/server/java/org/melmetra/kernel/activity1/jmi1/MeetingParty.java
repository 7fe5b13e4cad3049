// Stand-in for org.melmetra.kernel.activity1.jmi1.MeetingParty of the CRM kernel model (no registry serves it): only the members this code calls.
package org.melmetra.kernel.activity1.jmi1;

public interface MeetingParty
    extends org.melmetra.kernel.activity1.cci2.MeetingParty,
        org.openmdx.base.jmi1.BasicObject {

    java.lang.String getEmailHint();

    org.melmetra.kernel.account1.jmi1.Account getParty();

}
