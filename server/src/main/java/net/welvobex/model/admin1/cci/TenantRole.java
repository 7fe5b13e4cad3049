/*
 * Tenant roles with their string keys; TENANT_ADMIN, keyed "tenant-admin", is the only one.
 */
package net.welvobex.model.admin1.cci;

public enum TenantRole {
    TENANT_ADMIN("tenant-admin");

    private final String key;

    TenantRole(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
}
