/*
 * Lists the workspace modules, each with a key and an optional classic tab name, and resolves
 * either string back to a module. DASHBOARD has no classic tab, so fromClassicTab can never return
 * it.
 */
package net.welvobex.model.admin1.cci;

import java.util.Arrays;
import java.util.Optional;

public enum WorkspaceModule {

    DASHBOARD("dashboard", null),
    COMPANY("company", "Business"),
    CUSTOMERS("customers", "Clients"),
    ACTIVITIES("activities", "Activities"),
    PRODUCTS("products", "Products"),
    OFFERS("offers", "Quotes"),
    ORDERS("orders", "SalesOrders"),
    DISPO("dispo", "ScheduledOrders"),
    REPORTS("reports", "DeliveryAdvices"),
    INVOICES("invoices", "Invoices"),
    ACCOUNTS("accounts", "Depots");

    private final String key;
    private final String classicTab;

    WorkspaceModule(String key, String classicTab) {
        this.key = key;
        this.classicTab = classicTab;
    }

    public String key() {
        return key;
    }

    public String classicTab() {
        return classicTab;
    }

    /**
     * Returns empty instead of throwing when nothing matches, including for null; for example
     * "SalesOrders" gives ORDERS.
     */
    public static Optional<WorkspaceModule> fromClassicTab(String classicTab) {
        return Arrays.stream(values())
                .filter(m -> m.classicTab != null && m.classicTab.equals(classicTab))
                .findFirst();
    }

    /**
     * Unlike fromClassicTab, an unknown or null key throws IllegalArgumentException.
     */
    public static WorkspaceModule fromKey(String key) {
        return Arrays.stream(values())
                .filter(m -> m.key.equals(key))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown workspace module"));
    }
}
