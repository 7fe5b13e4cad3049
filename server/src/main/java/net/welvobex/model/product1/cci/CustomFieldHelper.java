/*
 * Reads and converts the custom fields of a product configuration set. The two get methods build a
 * JDO query on the set's persistence manager, narrow it by class and by editor code or by name,
 * and return one matching field. getRawValue and mapToProperty switch on the concrete field type
 * to pull out its value, either as a plain object or copied into a new Property of the matching
 * kind. Enum definitions are JSON text that parseEnumExpression turns into a map from stored value
 * to label; numeric codes get an "X" prefix that matches the one getRawValue adds, so a raw value
 * can be looked up in enumMap and shown through formatedText.
 */
package net.welvobex.model.product1.cci;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonException;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonStructure;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jdo.JDOHelper;
import javax.jdo.PersistenceManager;

import net.welvobex.base.ExpBuilder;
import net.welvobex.base.codes.ConfigEditor;
import net.welvobex.base.codes.ExceptionCode;
import net.welvobex.base.codes.Language;
import net.welvobex.base.codes.Need;

import org.melmetra.kernel.base.jmi1.BooleanProperty;
import org.melmetra.kernel.base.jmi1.DateTimeProperty;
import org.melmetra.kernel.base.jmi1.DecimalProperty;
import org.melmetra.kernel.base.jmi1.IntegerProperty;
import org.melmetra.kernel.base.jmi1.Property;
import org.melmetra.kernel.base.jmi1.ReferenceProperty;
import org.melmetra.kernel.base.jmi1.StringProperty;
import org.melmetra.kernel.product1.jmi1.ProductConfigurationSet;
import org.melmetra.lifestock.kernel.product1.cci2.AbstractDecimalField;
import org.melmetra.lifestock.kernel.product1.cci2.AbstractIntegerField;
import org.melmetra.lifestock.kernel.product1.cci2.CustomFieldQuery;
import org.melmetra.lifestock.kernel.product1.jmi1.AbstractBooleanField;
import org.melmetra.lifestock.kernel.product1.jmi1.AbstractCustomField;
import org.melmetra.lifestock.kernel.product1.jmi1.AbstractDateTimeField;
import org.melmetra.lifestock.kernel.product1.jmi1.AbstractReferenceField;
import org.melmetra.lifestock.kernel.product1.jmi1.AbstractStringField;
import org.melmetra.lifestock.kernel.product1.jmi1.BooleanField;
import org.melmetra.lifestock.kernel.product1.jmi1.CustomField;
import org.melmetra.lifestock.kernel.product1.jmi1.DateTimeField;
import org.melmetra.lifestock.kernel.product1.jmi1.DecimalField;
import org.melmetra.lifestock.kernel.product1.jmi1.IntegerField;
import org.melmetra.lifestock.kernel.product1.jmi1.ReferenceField;
import org.melmetra.lifestock.kernel.product1.jmi1.StringField;
import org.openmdx.base.accessor.jmi.cci.JmiServiceException;
import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.persistence.cci.PersistenceHelper;

public final class CustomFieldHelper {

    private CustomFieldHelper() {
    }

    /**
     * Finds a field whose editor equals the editor's code, limited to class type when type is not
     * null. When several fields match, findAny sets no rule for which one is returned, and the
     * unchecked cast relies on the query result being of type C.
     */
    @SuppressWarnings("unchecked")
    public static <C extends CustomField> Optional<C> get(
        ConfigEditor editor,
        ProductConfigurationSet prc,
        Class<C> type) {
        final CustomFieldQuery q
            = (CustomFieldQuery) JDOHelper.getPersistenceManager(prc).newQuery(CustomField.class);
        if (type != null) {
            PersistenceHelper.setClasses(q, type);
        }
        q.editor().equalTo(editor.code());
        return prc.<C>getConfiguration(q).stream().findAny();
    }

    /**
     * Same lookup as the editor variant, but it matches on the field name instead.
     */
    @SuppressWarnings("unchecked")
    public static <C extends CustomField> Optional<C> get(
        String name,
        ProductConfigurationSet prc,
        Class<C> type) {
        final CustomFieldQuery q
            = (CustomFieldQuery) JDOHelper.getPersistenceManager(prc).newQuery(CustomField.class);
        if (type != null) {
            PersistenceHelper.setClasses(q, type);
        }
        q.name().equalTo(name);
        return prc.<C>getConfiguration(q).stream().findAny();
    }

    public static Object getRawValue(AbstractCustomField f) {
        return getRawValue(f, false);
    }

    public static boolean isHiddenInAllModes(CustomField field) {
        return isHiddenInAllModes(field.getNeed(), field.getNeedLoad(), field.getNeedUnload());
    }

    /**
     * Load and unload fall back to the create mode when null, so (HIDDEN, null, null) counts as
     * hidden in all modes, while a null create mode is never hidden.
     */
    public static boolean isHiddenInAllModes(Short needCreate, Short needLoad, Short needUnload) {
        return isHidden(needCreate) && isHidden(needLoad != null ? needLoad : needCreate)
            && isHidden(needUnload != null ? needUnload : needCreate);
    }

    private static boolean isHidden(Short mode) {
        return mode != null && mode == Need.HIDDEN.code();
    }

    /**
     * Returns the stored value by concrete field type; an integer or decimal field with an enum
     * yields its value as "X"-prefixed text, matching the keys from enumMap. A null integer or
     * decimal value leaves its case without returning and ends at the final return null, as does
     * any unmatched type.
     */
    public static Object getRawValue(AbstractCustomField f, boolean clean) {
        // Has no grouping and at most six fraction digits, so 3 formats as "3" and the result is
        // "X3".
        final NumberFormat numberFormatDec = new DecimalFormat("###########0.######");
        switch (f) {
        case AbstractStringField field -> {
            return field.getStringValue();
        }
        case AbstractIntegerField field -> {
            if (field.getIntegerValue() != null) {
                String e = field.getEnum();
                Object t = field.getIntegerValue();
                if (e != null) {
                    return "X" + numberFormatDec.format(t);
                } else {
                    return t;
                }
            }
        }
        case AbstractDecimalField field -> {
            if (field.getDecimalValue() != null) {
                String e = field.getEnum();
                Object t = field.getDecimalValue();
                if (e != null) {
                    return "X" + numberFormatDec.format(t);
                } else {
                    return t;
                }
            }
        }
        case AbstractBooleanField field -> {
            return field.isBooleanValue();
        }
        case AbstractDateTimeField field -> {
            return field.getDateTimeValue();
        }
        case AbstractReferenceField field -> {
            return field.getReferenceValue();
        }
        default -> {
            return null;
        }
        }
        return null;
    }

    /**
     * Builds the option map from the field's localized enum text; integer and decimal fields get
     * "X"-prefixed keys so that their raw values can be looked up.
     */
    public static Map<String, String> enumMap(AbstractCustomField cf, Language language) {
        return parseEnumExpression(
            cf.localizedEnum(PP.localizedEnum(language.code())).getValue(),
            cf instanceof AbstractIntegerField || cf instanceof AbstractDecimalField);
    }

    /**
     * Returns the label for value without a leading bracket tag; a value missing from opt is
     * returned unchanged.
     */
    public static String formatedText(String value, Map<String, String> opt) {
        final String text = opt.get(value);
        if (text != null) {
            // For "[a1b2c3]High", group 2 is "High"; a label without the tag is returned as it is.
            final Matcher m = enumWithColorPattern.matcher(text);
            return m.matches() ? m.group(2) : text;
        }
        return value;
    }

    /**
     * Creates a new Property in f's persistence manager of the kind that matches f's type, then
     * copies f's value and name onto it.
     */
    public static Property mapToProperty(CustomField f) throws ServiceException {
        final PersistenceManager pm = JDOHelper.getPersistenceManager(f);
        Property p;
        switch (f) {
        case IntegerField field -> {
            final IntegerProperty prop = pm.newInstance(IntegerProperty.class);
            prop.setIntegerValue(field.getIntegerValue());
            p = prop;
        }
        case DecimalField field -> {
            final DecimalProperty prop = pm.newInstance(DecimalProperty.class);
            prop.setDecimalValue(field.getDecimalValue());
            p = prop;
        }
        case StringField field -> {
            final StringProperty prop = pm.newInstance(StringProperty.class);
            prop.setStringValue(field.getStringValue());
            p = prop;
        }
        case BooleanField field -> {
            final BooleanProperty prop = pm.newInstance(BooleanProperty.class);
            prop.setBooleanValue(field.isBooleanValue());
            p = prop;
        }
        case DateTimeField field -> {
            final DateTimeProperty prop = pm.newInstance(DateTimeProperty.class);
            prop.setDateTimeValue(field.getDateTimeValue());
            p = prop;
        }
        case ReferenceField field -> {
            final ReferenceProperty prop = pm.newInstance(ReferenceProperty.class);
            prop.setReferenceValue(field.getReferenceValue());
            p = prop;
        }
        // Any other CustomField subtype is treated as an assertion failure.
        default -> throw ExpBuilder.inst(ExceptionCode.ASSERTION_FAILURE)
            .text("unknown field type").build();
        }
        p.setName(f.getName());
        return p;
    }

    /**
     * Accepts a JSON array of codes or a JSON object from label to code. Blank text, bad JSON,
     * other top-level kinds, duplicate codes and an empty result all raise the same invalid-enum
     * exception.
     */
    static Map<String, String> parseEnumExpression(String enumstring,
        boolean addX) {
        if (enumstring == null || enumstring.isBlank()) {
            throw invalidEnum();
        }
        try (JsonReader reader = Json.createReader(new StringReader(enumstring))) {
            final JsonStructure json = reader.read();
            final Map<String, String
            > tempMap = new TreeMap<>();

            switch (json.getValueType()) {
            case ARRAY -> {
                for (JsonValue v : (JsonArray) json) {
                    final String code = enumCode(v);
                    // In an array each code is its own label, and a repeated code is rejected
                    // here.
                    if (tempMap.put(code, addX ? "X" + code : code) != null) {
                        throw invalidEnum();
                    }
                }
            }
            case OBJECT -> {
                for (Map.Entry<String, JsonValue> e : ((JsonObject) json).entrySet()) {
                    final String code = enumCode(e.getValue());
                    final String text = e.getKey();
                    // Labels are TreeMap keys, so entries are sorted by the full label, including
                    // any text before '#'.
                    tempMap.put(text, addX ? "X" + code : code);
                }
            }
            default -> {
                throw invalidEnum();
            }
            }

            // Swapping map
            final Map<String, String> result = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : tempMap.entrySet()) {
                String s = e.getKey();
                // Drops everything up to the first '#', so that part only sets the order:
                // {"b#High":2,"a#Low":1} with addX yields X1 to Low, then X2 to High. With no '#',
                // indexOf gives -1 and the whole label stays.
                s = s.substring(s.indexOf('#') + 1);
                // Two labels that point at the same code collide here and make the enum invalid.
                if (result.putIfAbsent(e.getValue(), s) != null) {
                    throw invalidEnum();
                }
            }

            if (result.isEmpty()) {
                throw invalidEnum();
            }

            return result;
        } catch (JsonException e) {
            throw invalidEnum();
        }
    }

    /**
     * Numbers go through intValue, which drops any fraction, so 2.7 yields "2"; strings are used
     * as they are.
     */
    private static String enumCode(JsonValue v) {
        return switch (v.getValueType()) {
        case NUMBER ->
            Integer.toString(((JsonNumber) v).intValue());
        case STRING ->
            ((JsonString) v).getString();
        default ->
            throw invalidEnum();
        };
    }

    private static JmiServiceException invalidEnum() {
        return CustomFieldEnums.invalid("Die Auswahlliste ist ungültig oder enthält keine eindeutigen Optionen.");
    }

    /**
     * Matches optional leading spaces and six word characters in brackets, then the label as group
     * 2.
     */
    private final static Pattern enumWithColorPattern = Pattern.compile("\\s*\\[(\\w{6})](.*)");

}
