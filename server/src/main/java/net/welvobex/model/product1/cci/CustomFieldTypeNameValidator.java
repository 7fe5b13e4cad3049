/*
 * Checks custom field type names: a name must not be null or blank, must contain neither '.' nor
 * '/', and must not equal any name already given. Each failure is reported through ExpBuilder's
 * fireRuntime with its own exception code.
 */
package net.welvobex.model.product1.cci;

import java.util.ArrayList;
import java.util.List;

import net.welvobex.base.ExpBuilder;
import net.welvobex.base.codes.ExceptionCode;

public final class CustomFieldTypeNameValidator {

    private CustomFieldTypeNameValidator() {
    }

    public static void validate(String name, Iterable<String> customFieldTypes) {
        requireValidName(name);
        for (String other : customFieldTypes) {
            if (name.equals(other)) {
                ExpBuilder.inst(ExceptionCode.DUPLICATE_CUSTOM_FIELD_TYPE_NAME)
                    .param("param0", name).fireRuntime();
            }
        }
    }

    /**
     * Checks each name only against the names before it, so ["a","b","a"] fails at the third entry
     * with the duplicate code.
     */
    public static void validateAll(Iterable<String> customFieldTypes) {
        List<String> list = new ArrayList<>();
        for (String name : customFieldTypes) {
            validate(name, list);
            list.add(name);
        }
    }

    private static void requireValidName(String name) {
        if (name == null || name.isBlank() || name.indexOf('.') >= 0 || name.indexOf('/') >= 0) {
            ExpBuilder.inst(ExceptionCode.INVALID_CUSTOM_FIELD_TYPE_NAME).fireRuntime();
        }
    }
}
