package net.welvobex.model.cci;

import static org.junit.Assert.assertEquals;

import java.util.List;

import net.welvobex.base.codes.Language;
import net.welvobex.base.codes.MemberRole;

import org.junit.Test;
import org.melmetra.kernel.account1.jmi1.Contact;
import org.melmetra.kernel.account1.jmi1.Group;
import org.melmetra.kernel.account1.jmi1.Member;

import stubs.server.InMemoryStore;

public class TitlesTest {

    @Test
    public void titlesOfContactsAndGroups() {
        Crm crm = new Crm();
        Contact contact = InMemoryStore.set(crm.store.create(Contact.class, Crm.ACCOUNTS + "/account/C1"), "fullName", "Muster, Anna");
        assertEquals("Muster, Anna", Titles.getTitle(contact, Language.GERMAN));
        InMemoryStore.set(contact, "disabled", true);
        assertEquals("((Muster, Anna))", Titles.getTitle(contact, Language.GERMAN));

        Group group = InMemoryStore.set(crm.store.create(Group.class, Crm.ACCOUNTS + "/account/G1"), "name", "Drivers");
        assertEquals("Drivers", Titles.getTitle(group, Language.GERMAN));
        Member member = crm.store.create(Member.class, Crm.ACCOUNTS + "/account/G1/member/M1");
        InMemoryStore.set(member, "memberRole", List.of(MemberRole.CEO.code()));
        InMemoryStore.set(member, "account", InMemoryStore.set(crm.business, "fullName", "Hof AG"));
        assertEquals("Drivers", Titles.getTitle(group, Language.GERMAN));
        InMemoryStore.set(member, "memberRole", List.of(MemberRole.CEO.code(), MemberRole.GROUP_OWNER.code()));
        assertEquals("Drivers / Hof AG", Titles.getTitle(group, Language.GERMAN));
    }
}
