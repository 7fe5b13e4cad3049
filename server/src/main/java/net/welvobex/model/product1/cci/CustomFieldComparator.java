/*
 * Orders custom field types and custom fields by group ordering, then sort order, then name; both
 * overloads use identical logic.
 */
package net.welvobex.model.product1.cci;

import org.melmetra.lifestock.kernel.product1.jmi1.CustomField;
import org.melmetra.lifestock.kernel.product1.jmi1.CustomFieldType;

public class CustomFieldComparator {

    public static int compare(CustomFieldType customFieldType1, CustomFieldType customFieldType2){
    	// A null group ordering is replaced by a run of Z letters, so it sorts after values that
    	// compare lower: "A" comes before null, while lowercase values compare higher and sort
    	// after it.
    	int result = (customFieldType1.getGroupOrdering() != null ? customFieldType1.getGroupOrdering() : "ZZZZZZZZZZZZZZZZZZZ")
				.compareTo(customFieldType2.getGroupOrdering() != null ? customFieldType2.getGroupOrdering() : "ZZZZZZZZZZZZZZZZZZZ");

		if (result == 0){
			// A null sort order counts as Short.MAX_VALUE, so it sorts after every set value.
			result = Short.valueOf(customFieldType1.getSortOrder() != null ? customFieldType1.getSortOrder().shortValue() : Short.MAX_VALUE)
					.compareTo(Short.valueOf(customFieldType2.getSortOrder() != null ? customFieldType2.getSortOrder().shortValue() : Short.MAX_VALUE));
		}

		if (result == 0){
			// The name settles only the ties left after both ordering keys.
			result = customFieldType1.getName().compareTo(customFieldType2.getName());
		}

		return result;
    }

    /**
     * Uses the same three keys and null substitutes as the overload above, applied to CustomField.
     */
    public static int compare(CustomField customField1, CustomField customField2){
    	int result = (customField1.getGroupOrdering() != null ? customField1.getGroupOrdering() : "ZZZZZZZZZZZZZZZZZZZ")
				.compareTo(customField2.getGroupOrdering() != null ? customField2.getGroupOrdering() : "ZZZZZZZZZZZZZZZZZZZ");

		if (result == 0){
			result = Short.valueOf(customField1.getSortOrder() != null ? customField1.getSortOrder().shortValue() : Short.MAX_VALUE)
					.compareTo(Short.valueOf(customField2.getSortOrder() != null ? customField2.getSortOrder().shortValue() : Short.MAX_VALUE));
		}

		if (result == 0){
			result = customField1.getName().compareTo(customField2.getName());
		}

		return result;
    }
}
