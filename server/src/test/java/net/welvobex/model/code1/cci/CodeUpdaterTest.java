package net.welvobex.model.code1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;
import java.util.Locale;

import net.welvobex.base.codes.Language;

import org.junit.Test;
import org.melmetra.lifestock.kernel.code1.jmi1.AcoCodeValueContainer;
import org.melmetra.lifestock.kernel.code1.jmi1.AcoCodeValueEntry;

import stubs.server.InMemoryStore;

public class CodeUpdaterTest {

    private static final String CODES = "xri://@openmdx*org.melmetra.kernel.code1/provider/TORSATEC/segment/Root/valueContainer/";

    @Test
    public void entriesAreAddedAndUpdatedByKeyOrByShortText() {
        InMemoryStore store = new InMemoryStore();
        store.create(org.melmetra.lifestock.kernel.code1.jmi1.Segment.class, CODES.substring(0, CODES.length() - 16));
        AcoCodeValueContainer codes = store.create(AcoCodeValueContainer.class, CODES + "state");
        AcoCodeValueEntry house = CodeUpdater.addEntry(codes, 3, "Haus", null, "House");
        assertSame(house, codes.getEntry("3"));
        assertEquals(List.of("House", "Haus", "Haus"), house.getShortText());
        CodeUpdater.setJavaTexts(house, "HOUSE", "a", null, "c");
        assertEquals(List.of("House", "Haus", "Haus", "HOUSE"), house.getLongText());
        assertEquals(List.of("House", "Haus", "Haus", "a;;c"), house.getShortText());
        assertSame(house, CodeUpdater.addOrUpdateEntry(codes, 3, "Heim", "Maison", "Home"));
        assertEquals(List.of("Home", "Heim", "Maison", "a;;c"), house.getShortText());

        AcoCodeValueContainer texts = InMemoryStore.set(store.create(AcoCodeValueContainer.class, CODES + "texts"), "applicationTexts", true);
        AcoCodeValueEntry title = CodeUpdater.addOrUpdateEntry(texts, "title", "Titel");
        assertEquals(List.of("title"), title.getShortText());
        assertSame(title, CodeUpdater.addOrUpdateEntry(texts, "title", "Überschrift"));
        assertEquals(List.of("Überschrift", "Überschrift", "Überschrift"), title.getLongText());
        assertEquals(new Locale("fr", "CH"), Locales.ofLanguage(Language.FRENCH));
    }
}
