/*
 * Classifies principals purely by their names: a _B3 suffix marks read permission, a BUSINESS_
 * prefix a business group and an _Administrator suffix an admin group.
 */
package net.welvobex.model.realm1.cci;

import java.util.regex.Pattern;

import org.openmdx.security.realm1.jmi1.Principal;

public final class UserGroupUtil {

    public static final Pattern BUSINESS_B3_GROUP_PATTERN = Pattern.compile("^BUSINESS_(\\d+)_B3$");
    public static final Pattern ACCOUNT_B3_GROUP_PATTERN = Pattern.compile("^ACCOUNTS_(\\w+)_B3$");
    /**
     * The first group is greedy, so for a_b_12 the groups are a_b and 12; the digits may also be
     * empty, as in a_b_.
     */
    public static final Pattern BUSINESS_PRINCIPAL_PATTERN = Pattern.compile("(.*)_(\\d*)$");

    private UserGroupUtil() {
        // no instance
    }

    public static boolean isReadPermission(Principal object) {
        String name = object.getName();
        return name.endsWith("_B3");
    }

    public static boolean isBusinessGroup(Principal object) {
        return object.getName().startsWith("BUSINESS_");
    }

    public static boolean isAdminGroup(Principal object) {
        return isAdminGroup(object.getName());
    }

    public static boolean isAdminGroup(String name) {
        return name.endsWith("_Administrator");
    }



}
