package net.welvobex.model.admin1.cci;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Optional;

import net.welvobex.model.cci.Crm;

import org.junit.Test;
import org.melmetra.kernel.home1.jmi1.Segment;
import org.melmetra.kernel.home1.jmi1.UserHome;
import org.melmetra.lifestock.kernel.account1.jmi1.AcoContact;
import org.melmetra.security.realm1.jmi1.Principal;
import org.openmdx.lifestock.security.realm1.jmi1.LoginRealm;
import org.openmdx.security.realm1.jmi1.Subject;

import stubs.server.InMemoryStore;

public class WelvobexUserHelperTest {

    static final String ROOT = "xri://@openmdx*org.openmdx.security.realm1/provider/TORSATEC/segment/Root/realm/";

    @Test
    public void businessContactAndLoginOfAUser() {
        Crm crm = new Crm();
        InMemoryStore.set(crm.business, "externalLink", List.of("internal:4711"));
        Principal user = InMemoryStore.set(crm.store.create(Principal.class, Crm.REALM + "/principal/hof_4711"), "name", "hof_4711");
        Principal guest = InMemoryStore.set(crm.store.create(Principal.class, Crm.REALM + "/principal/guest"), "name", "guest");
        assertEquals(Optional.of(crm.business), WelvobexUserHelper.businessOfUser(user));
        assertEquals(Optional.of(crm.business), WelvobexUserHelper.businessReferenceOfUser(user));
        assertEquals(Optional.empty(), WelvobexUserHelper.businessOfUser(guest));

        String homes = "xri://@openmdx*org.melmetra.kernel.home1/provider/TORSATEC/segment/Lifestock";
        crm.store.create(Segment.class, homes);
        AcoContact anna = crm.store.create(AcoContact.class, Crm.ACCOUNTS + "/account/C1");
        InMemoryStore.set(crm.store.create(UserHome.class, homes + "/userHome/hof_4711"), "contact", anna);
        assertEquals(Optional.of(anna), WelvobexUserHelper.contactOfUser(user));
        assertEquals(Optional.empty(), WelvobexUserHelper.contactOfUser(guest));

        Subject subject = crm.store.create(Subject.class, ROOT.replace("realm/", "subject/") + "S1");
        InMemoryStore.set(user, "subject", subject);
        crm.store.create(LoginRealm.class, ROOT + "Default");
        Principal login = InMemoryStore.set(crm.store.create(Principal.class, ROOT + "Default/principal/anna"), "subject", subject);
        assertEquals(Optional.of(login), WelvobexUserHelper.loginPrincipalOfUser(user));
    }
}
