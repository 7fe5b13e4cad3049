package net.welvobex.model.contract1.cci;

import static org.junit.Assert.assertEquals;

import net.welvobex.base.codes.BackendText;
import net.welvobex.base.codes.Language;
import net.welvobex.model.cci.Crm;
import net.welvobex.model.code1.cci.CodeUpdater;

import org.junit.Test;
import org.melmetra.kernel.account1.jmi1.Contact;
import org.melmetra.lifestock.kernel.admin1.jmi1.AcoSegment;
import org.melmetra.lifestock.kernel.admin1.jmi1.AcoSegmentUserInfoResult;
import org.melmetra.lifestock.kernel.code1.cci2.AcoCodeValueEntryQuery;
import org.melmetra.lifestock.kernel.code1.jmi1.AcoCodeValueContainer;
import org.melmetra.lifestock.kernel.code1.jmi1.AcoCodeValueEntry;
import org.melmetra.lifestock.kernel.code1.jmi1.SegmentGetAppTextResult;

import stubs.server.InMemoryStore;

public class WorktimeBookingTextsTest {

    private static final String CODES = "xri://@openmdx*org.melmetra.kernel.code1/provider/TORSATEC/segment/Root";

    @Test
    public void textsComeInTheEmployeesOrElseTheBusinessLanguage() {
        Crm crm = new Crm();
        crm.store.create(org.melmetra.lifestock.kernel.code1.jmi1.Segment.class, CODES);
        AcoCodeValueContainer texts = InMemoryStore.set(crm.store.create(AcoCodeValueContainer.class,
            CODES + "/valueContainer/" + BackendText.containerName()), "applicationTexts", true);
        CodeUpdater.addEntry(texts, BackendText.DEPOTENTITY_NAME_WORKTIME.code(), "Arbeitszeit", "Temps de travail", "Work time");
        // the CRM server's text lookup: the entry keyed by its short text, the long text in the language's slot
        crm.store.operation("getAppText", (segment, params) -> {
            AcoCodeValueContainer table = crm.pm.getObjectById(AcoCodeValueContainer.class,
                CODES + "/valueContainer/" + InMemoryStore.member(params, "textTable"));
            AcoCodeValueEntryQuery query = (AcoCodeValueEntryQuery) crm.pm.newQuery(AcoCodeValueEntry.class);
            query.thereExistsShortText().equalTo(InMemoryStore.member(params, "key"));
            int slot = Language.fromCode((Short) InMemoryStore.member(params, "lang")).index();
            return InMemoryStore.set(crm.pm.newInstance(SegmentGetAppTextResult.class), "longText",
                table.getEntry(query).get(0).getLongText().get(slot));
        });
        crm.store.create(AcoSegment.class, "xri://@openmdx*org.melmetra.kernel.admin1/provider/TORSATEC/segment/Lifestock");
        crm.store.operation("userInfo", (admin, none) ->
            InMemoryStore.set(crm.pm.newInstance(AcoSegmentUserInfoResult.class), "business", crm.business));
        InMemoryStore.set(crm.business, "preferredWrittenLanguage", Language.GERMAN.code());
        Contact employee = crm.store.create(Contact.class, Crm.ACCOUNTS + "/account/E1");

        InMemoryStore.set(employee, "preferredWrittenLanguage", Language.FRENCH.code());
        assertEquals("Temps de travail", WorktimeBookingTexts.forEmployee(crm.pm, employee, BackendText.DEPOTENTITY_NAME_WORKTIME));
        InMemoryStore.set(employee, "preferredWrittenLanguage", (short) 0);
        assertEquals("Arbeitszeit", WorktimeBookingTexts.forEmployee(crm.pm, employee, BackendText.DEPOTENTITY_NAME_WORKTIME));
    }
}
