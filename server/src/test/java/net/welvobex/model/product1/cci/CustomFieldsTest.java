package net.welvobex.model.product1.cci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.Language;
import net.welvobex.base.codes.Need;
import net.welvobex.model.cci.Crm;

import org.junit.Test;
import org.melmetra.kernel.base.jmi1.IntegerProperty;
import org.melmetra.kernel.generic.jmi1.LocalizedField;
import org.melmetra.kernel.product1.jmi1.ProductConfigurationSet;
import org.melmetra.lifestock.kernel.product1.jmi1.AbstractCustomFieldLocalizedEnumResult;
import org.melmetra.lifestock.kernel.product1.jmi1.CustomField;
import org.melmetra.lifestock.kernel.product1.jmi1.IntegerField;
import org.melmetra.lifestock.kernel.product1.jmi1.StringField;
import org.openmdx.base.accessor.jmi.cci.JmiServiceException;

import stubs.server.InMemoryStore;

public class CustomFieldsTest {

    static final String SET = "xri://@openmdx*org.melmetra.kernel.product1/provider/TORSATEC/segment/Lifestock/productConfigurationTypeSet/T/configurationSet/S";

    final Crm crm = new Crm();

    LocalizedField translation(CustomField field, String name, Language language, String value) {
        LocalizedField row = crm.store.create(LocalizedField.class, field.refGetPath().getDescendant("localizedField", name + language.code() + value.length()));
        return InMemoryStore.set(InMemoryStore.set(InMemoryStore.set(row, "name", name), "locale", language.code()), "localizedValue", value);
    }

    @Test
    public void fieldsAreFoundByNameOrEditorAndEnumValuesReadInTheirLanguage() throws Exception {
        crm.store.operation("localizedEnum", (field, params) -> InMemoryStore.set(crm.pm.newInstance(AbstractCustomFieldLocalizedEnumResult.class),
            "value", CustomFieldEnums.resolve((CustomField) field, (Short) InMemoryStore.member(params, "language"))));
        ProductConfigurationSet set = crm.store.create(ProductConfigurationSet.class, SET);
        IntegerField grade = crm.store.create(IntegerField.class, SET + "/configuration/grade");
        InMemoryStore.set(InMemoryStore.set(InMemoryStore.set(grade, "name", "grade"), "integerValue", 2), "enum", "{\"01#gut\":1,\"02#schlecht\":2}");
        InMemoryStore.set(grade, "editor", ConfigEditor.LOCATION.code());
        StringField comment = InMemoryStore.set(crm.store.create(StringField.class, SET + "/configuration/comment"), "name", "comment");
        InMemoryStore.set(comment, "need", Need.HIDDEN.code());
        translation(grade, "enum", Language.FRENCH, "{\"[00FF00]bon\":1,\"mauvais\":2}");
        translation(grade, "label", Language.FRENCH, "Note");

        assertEquals(Optional.of(grade), CustomFieldHelper.get("grade", set, IntegerField.class));
        assertEquals(Optional.empty(), CustomFieldHelper.get("comment", set, IntegerField.class));
        assertEquals(Optional.of(grade), CustomFieldHelper.get(ConfigEditor.LOCATION, set, null));
        assertEquals("X2", CustomFieldHelper.getRawValue(grade));
        assertEquals(Map.of("X1", "gut", "X2", "schlecht"), CustomFieldHelper.enumMap(grade, Language.GERMAN));
        Map<String, String> french = CustomFieldHelper.enumMap(grade, Language.FRENCH);
        assertEquals("bon", CustomFieldHelper.formatedText("X1", french));
        assertTrue(CustomFieldHelper.isHiddenInAllModes(comment));
        assertFalse(CustomFieldHelper.isHiddenInAllModes(Need.HIDDEN.code(), (short) 0, null));
        IntegerProperty property = (IntegerProperty) CustomFieldHelper.mapToProperty(grade);
        assertEquals("grade", property.getName());
        assertEquals(Integer.valueOf(2), property.getIntegerValue());

        InMemoryStore.set(grade, "enum", " ");
        assertNull(CustomFieldEnums.resolve(grade, Language.GERMAN.code()));
        assertEquals(2, CustomFieldEnums.copyableTranslations(grade).size());
        translation(grade, "enum", Language.FRENCH, "[1]");
        assertThrows(JmiServiceException.class, () -> CustomFieldEnums.resolve(grade, Language.FRENCH.code()));
        assertThrows(JmiServiceException.class, () -> CustomFieldHelper.parseEnumExpression("{\"a\":1,\"b\":1}", false));
    }
}
