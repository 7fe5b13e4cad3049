/*
 * Names the tenant permission operations, each tied to a string key, and classifies them.
 * template() is true for the four template operations and requiresGlobalAdministrator() for
 * workspace-module, widget-limit and tenant-admin; the employee operations answer false to both.
 * fromKey maps a key back to its constant.
 */
package net.welvobex.model.admin1.cci;

import java.util.Arrays;

public enum TenantPermissionOperation {

    WORKSPACE_MODULE("workspace-module"),
    WIDGET_LIMIT("widget-limit"),
    TENANT_ADMIN("tenant-admin"),
    EMPLOYEE_DASHBOARD("employee-dashboard"),
    EMPLOYEE_WORKSPACE_MODULE("employee-workspace-module"),
    EMPLOYEE_WIDGET_GROUP("employee-widget-group"),
    EMPLOYEE_WIDGET("employee-widget"),
    TEMPLATE_DASHBOARD("template-dashboard"),
    TEMPLATE_WORKSPACE_MODULE("template-workspace-module"),
    TEMPLATE_WIDGET("template-widget"),
    TEMPLATE_WIDGET_GROUP("template-widget-group");

    private final String key;

    TenantPermissionOperation(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }

    public boolean template() {
        return this == TEMPLATE_DASHBOARD
                || this == TEMPLATE_WORKSPACE_MODULE
                || this == TEMPLATE_WIDGET
                || this == TEMPLATE_WIDGET_GROUP;
    }

    public boolean requiresGlobalAdministrator() {
        return this == WORKSPACE_MODULE
                || this == WIDGET_LIMIT
                || this == TENANT_ADMIN;
    }

    /**
     * Matches the key exactly and case-sensitively, for example "template-widget" gives
     * TEMPLATE_WIDGET while "Template-Widget" fails. Any unmatched key, including null, throws
     * IllegalArgumentException.
     */
    public static TenantPermissionOperation fromKey(String key) {
        return Arrays.stream(values())
                .filter(o -> o.key.equals(key))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown permission operation"));
    }
}
