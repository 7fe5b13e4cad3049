package net.welvobex.model.account1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;
import java.util.Map;

import net.welvobex.base.codes.MemberRole;
import net.welvobex.model.cci.Crm;

import org.junit.Test;
import org.melmetra.kernel.account1.jmi1.Account;
import org.melmetra.kernel.account1.jmi1.Contact;
import org.melmetra.kernel.account1.jmi1.Group;
import org.melmetra.kernel.account1.jmi1.Member;
import org.melmetra.kernel.account1.jmi1.Segment;
import org.melmetra.kernel.admin1.jmi1.ComponentConfiguration;
import org.melmetra.lifestock.kernel.admin1.jmi1.AcoSegment;
import org.melmetra.lifestock.kernel.admin1.jmi1.AcoSegmentUserInfoResult;
import org.openmdx.base.exception.ServiceException;

import stubs.server.InMemoryStore;

public class ClientReadSelectionTest {

    final Crm crm = new Crm();
    final Segment accounts = (Segment) crm.accounts;
    boolean admin;

    <T extends Account> T account(Class<T> type, String id, String fullName) {
        return InMemoryStore.set(crm.store.create(type, Crm.ACCOUNTS + "/account/" + id), "fullName", fullName);
    }

    void member(Group group, Account account, MemberRole role) {
        Member member = crm.store.create(Member.class, group.refGetPath().getDescendant("member", account.refGetPath().getLastSegment().toString()));
        InMemoryStore.set(InMemoryStore.set(member, "account", account), "memberRole", List.of(role.code()));
    }

    @Test
    public void usersSeeTheMembersOfTheGroupsTheirBusinessOwnsAdminsSeeAll() throws ServiceException {
        crm.store.create(AcoSegment.class, "xri://@openmdx*org.melmetra.kernel.admin1/provider/TORSATEC/segment/Lifestock");
        crm.store.create(ComponentConfiguration.class, "xri://@openmdx*org.melmetra.kernel.admin1/provider/TORSATEC/segment/Lifestock/configuration/lifestock");
        crm.store.operation("userInfo", (segment, none) -> InMemoryStore.set(InMemoryStore.set(crm.pm.newInstance(AcoSegmentUserInfoResult.class),
            "admin", admin), "business", crm.business));
        InMemoryStore.set(crm.business, "fullName", "Hof AG");
        Group customers = InMemoryStore.set(account(Group.class, "G1", "Kunden"), "name", "Kunden");
        Group users = InMemoryStore.set(account(Group.class, "G2", "Users"), "name", "livestockUser");
        Group foreign = InMemoryStore.set(account(Group.class, "G3", "Fremd"), "name", "Fremd");
        member(customers, crm.business, MemberRole.GROUP_OWNER);
        member(users, crm.business, MemberRole.GROUP_OWNER);
        Contact anna = account(Contact.class, "C1", "Meier Anna");
        member(customers, anna, MemberRole.CONTACT_PERSON);
        member(customers, InMemoryStore.set(account(Contact.class, "C2", "Alt Otto"), "disabled", true), MemberRole.CONTACT_PERSON);
        member(users, account(Contact.class, "C3", "Nutzer Nina"), MemberRole.CONTACT_PERSON);
        member(foreign, InMemoryStore.set(account(Contact.class, "C4", "Fremd Fritz"), "extString0", "other"), MemberRole.CONTACT_PERSON);
        // a group that another account owns, with the business only as a contact person
        Group partner = InMemoryStore.set(account(Group.class, "G4", "Partner"), "name", "Partner");
        member(partner, crm.business, MemberRole.CONTACT_PERSON);
        member(partner, account(Contact.class, "C5", "Partner Paul"), MemberRole.GROUP_OWNER);

        assertEquals(List.of(crm.business, anna), ClientReadSelection.select(Map.of(), accounts));
        assertEquals(List.of(anna), ClientReadSelection.select(Map.of("fullName", "anna MEI"), accounts));
        assertEquals(List.of(crm.business), ClientReadSelection.select(Map.of("object_instanceof", List.of("org:melmetra:lifestock:kernel:account1:Business")), accounts));
        assertEquals(1, ClientReadSelection.count(Map.of("object_instanceof", List.of("org:melmetra:kernel:account1:Contact")), accounts));
        assertThrows(ServiceException.class, () -> ClientReadSelection.select(Map.of("contactGroup", foreign.refMofId()), accounts));

        admin = true;
        assertEquals(5, ClientReadSelection.count(Map.of(), accounts));
    }
}
