/*
 * Resolves, validates and copies the "enum" translations that a custom field keeps as
 * LocalizedField rows next to its base enum value. resolve picks the text for one language,
 * falling back to German and then to the base value. copyableTranslations and prepareCopy strip
 * blank and duplicate rows from a freshly cloned field. validateLocalizedEnum rejects a blank enum
 * row, or a second enum row for the same language, by merging the stored rows with the current
 * persistence manager's pending changes. Conflicts raise an INVALID_CONFIG_FORMAT runtime
 * exception built by invalid.
 */
package net.welvobex.model.product1.cci;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jdo.JDOHelper;
import javax.jdo.ObjectState;
import javax.jdo.PersistenceManager;

import net.welvobex.base.ExpBuilder;
import net.welvobex.base.codes.ExceptionCode;
import net.welvobex.base.codes.Language;
import net.welvobex.model.realm1.cci.WelvobexPrincipal;

import org.melmetra.kernel.generic.cci2.LocalizedFieldQuery;
import org.melmetra.kernel.generic.jmi1.LocalizedField;
import org.melmetra.lifestock.kernel.product1.jmi1.AbstractCustomField;
import org.openmdx.base.accessor.jmi.cci.JmiServiceException;
import org.openmdx.base.accessor.rest.DirtyObjects;
import org.openmdx.base.exception.ServiceException;
import org.openmdx.base.naming.Path;

public final class CustomFieldEnums {

    private static final String ENUM = "enum";

    private CustomFieldEnums() {}

    /**
     * For German with a non-blank base value, the base value wins outright. Otherwise the order
     * is: the requested language's translation, then the German translation (for other languages),
     * then the base value, then null. Example: French with no French row but with a German row
     * returns the German row, not the base value.
     */
    public static String resolve(AbstractCustomField customField, short language) {
        String baseEnum = customField.getEnum();

        if (language == Language.GERMAN.code() && !missing(baseEnum)) {
            return baseEnum;
        }

        String result = translation(customField, language);
        if (result != null) return result;

        if (language != Language.GERMAN.code()) {
            result = translation(customField, Language.GERMAN.code());
            if (result != null) return result;
        }

        return missing(baseEnum) ? null : baseEnum;
    }

    /**
     * Keeps every non-enum row, drops blank enum rows, keeps the first enum row per locale and
     * drops later rows with the same value; a different value for an already seen locale throws.
     * The returned list is unmodifiable.
     */
    public static List<LocalizedField> copyableTranslations(AbstractCustomField customField) {
        List<LocalizedField> result = new ArrayList<>();
        Map<Short, String> enumValues = new HashMap<>();
        for (LocalizedField localizedField : customField.getLocalizedField()) {
            if (!ENUM.equals(localizedField.getName())) {
                result.add(localizedField);
                continue;
            }

            String enumExpression = localizedField.getLocalizedValue();
            if (missing(enumExpression)) {
                continue;
            }

            String previous = enumValues.putIfAbsent(localizedField.getLocale(), enumExpression);
            if (previous == null) {
                result.add(localizedField);
            } else if (!previous.equals(enumExpression)) {
                throw conflictingTranslations();
            }
        }
        return List.copyOf(result);
    }

    /**
     * Accepts only a field that JDO reports as new, then deletes each localized row that
     * copyableTranslations did not keep, matching by path.
     */
    public static <T extends AbstractCustomField> T prepareCopy(T customField) {
        if (!JDOHelper.isNew(customField)) {
            throw new IllegalArgumentException("Enum copy preparation requires a new cloned field");
        }
        List<LocalizedField> valid = copyableTranslations(customField);
        Set<Path> validPaths = new HashSet<>();
        for (LocalizedField localizedField : valid) {
            validPaths.add(localizedField.refGetPath());
        }
        PersistenceManager pm = JDOHelper.getPersistenceManager(customField);
        // Iterates over a copy, so deleting rows leaves the collection being looped over
        // untouched.
        for (LocalizedField localizedField : new ArrayList<>(customField.getLocalizedField())) {
            if (!validPaths.contains(localizedField.refGetPath())) {
                pm.deletePersistent(localizedField);
            }
        }
        return customField;
    }

    /**
     * Checks only rows named enum whose grandparent path resolves to an AbstractCustomField; any
     * other row returns without checks.
     */
    public static void validateLocalizedEnum(LocalizedField localizedField) {
        if (!ENUM.equals(localizedField.getName())) {
            return;
        }

        PersistenceManager pm = JDOHelper.getPersistenceManager(localizedField);
        Object parent = pm.getObjectById(localizedField.refGetPath().getParent().getParent());
        if (!(parent instanceof AbstractCustomField)) {
            return;
        }
        AbstractCustomField customField = (AbstractCustomField) parent;

        if (missing(localizedField.getLocalizedValue())) {
            throw invalid("Eine leere Enum-Übersetzung muss entfernt werden, damit die Grundliste verwendet wird.");
        }
        CustomFieldHelper.parseEnumExpression(localizedField.getLocalizedValue(), false);

        // An existing owner is marked dirty through DirtyObjects.touch; a ServiceException from it
        // is rethrown as a PROCESSING_FAILURE runtime exception.
        if (!JDOHelper.isNew(customField)) {
            try {
                DirtyObjects.touch(customField);
            } catch (ServiceException exception) {
                throw ExpBuilder.inst(exception, ExceptionCode.PROCESSING_FAILURE).buildRuntime();
            }
        }

        // Starts from the stored enum rows for this locale, then lets each new, dirty or deleted
        // row of this owner in the current manager override its stored state. Its path is removed
        // and re-added only if the row is live, named enum and of the same locale. Example: a
        // stored German row A plus a new German row B under validation leaves {A}, so the check
        // fails; if A is deleted in the same transaction, A is removed and the check passes.
        Set<Path> effective = persistedEnumRows(pm, customField, localizedField.getLocale());
        for (LocalizedField row : new ArrayList<LocalizedField>(pm.getManagedObjects(
                EnumSet.of(
                        ObjectState.PERSISTENT_NEW,
                        ObjectState.PERSISTENT_DIRTY,
                        ObjectState.PERSISTENT_DELETED,
                        ObjectState.PERSISTENT_NEW_DELETED),
                LocalizedField.class))) {
            Path path = row.refGetPath();
            if (!path.getParent().getParent().equals(customField.refGetPath())) {
                continue;
            }
            effective.remove(path);
            if (!JDOHelper.isDeleted(row) && ENUM.equals(row.getName())
                    && row.getLocale() == localizedField.getLocale()) {
                effective.add(path);
            }
        }
        // The row under validation never counts against itself.
        effective.remove(localizedField.refGetPath());

        if (!effective.isEmpty()) {
            throw invalid("Für ein Konfigurationsfeld darf je Sprache nur eine Enum-Übersetzung gespeichert werden.");
        }
    }

    /**
     * Reads stored rows through a separate manager from the same factory, opened for the system
     * admin principal and closed by try-with-resources. A new owner has nothing stored and yields
     * an empty set.
     */
    private static Set<Path> persistedEnumRows(
            PersistenceManager pm,
            AbstractCustomField customField,
            short locale) {
        Set<Path> result = new HashSet<>();
        if (JDOHelper.isNew(customField)) {
            return result;
        }
        try (PersistenceManager data = pm.getPersistenceManagerFactory()
                .getPersistenceManager(WelvobexPrincipal.SYSTEM_ADMIN.id(), null)) {
            AbstractCustomField persistedParent = data.getObjectById(AbstractCustomField.class, customField.refGetPath());
            LocalizedFieldQuery query = (LocalizedFieldQuery) data.newQuery(LocalizedField.class);
            query.name().equalTo(ENUM);
            query.locale().equalTo(locale);
            for (LocalizedField row :
                    persistedParent.getLocalizedField(query)) {
                result.add(row.refGetPath());
            }
        }
        return result;
    }

    /**
     * Returns the non-blank enum value for one locale, or null if there is none; several rows with
     * the same value are accepted, while differing values throw.
     */
    private static String translation(AbstractCustomField customField, short language) {
        String result = null;
        for (LocalizedField localizedField : customField.getLocalizedField()) {
            if (!ENUM.equals(localizedField.getName()) || localizedField.getLocale() != language
                    || missing(localizedField.getLocalizedValue())) {
                continue;
            }
            String value = localizedField.getLocalizedValue();
            if (result != null && !result.equals(value)) {
                throw conflictingTranslations();
            }
            result = value;
        }
        return result;
    }

    /**
     * A whitespace-only value counts as missing, the same as null.
     */
    private static boolean missing(String value) {
        return value == null || value.isBlank();
    }

    private static JmiServiceException conflictingTranslations() {
        return invalid("Die Auswahlliste enthält widersprüchliche Übersetzungen für dieselbe Sprache.");
    }

    /**
     * Package-private; fills param0 with "Enum" and param1 with an empty string.
     */
    static JmiServiceException invalid(String detail) {
        return ExpBuilder.inst(ExceptionCode.INVALID_CONFIG_FORMAT)
                .text(detail)
                .param("param0", "Enum")
                .param("param1", "")
                .buildRuntime();
    }
}
