/*
 * Maps each kind of external link on a contract to its text prefix, and finds the kind for a given
 * prefix.
 */
package net.welvobex.model.contract1.cci;

public enum ExternalLinkContract {
    PRS_POSTENID("prs-posten:"),
    PRS_FAKTURA("prs-faktura:"),

    MDC("mdc:"),
    // kref:<customer-reference>
    CUSTOMER_REFERENCE("kref:"),
    // uref:<our-reference>
    OUR_REFERENCE("uref:"),
    // kst:<cost-unit-code>
    COST_UNIT("kst:");

    private final String key;

    ExternalLinkContract(final String key) {
        this.key = key;
    }

    public String key() {
        return this.key;
    }

    /**
     * An exact, case-sensitive match on the prefix. A null or unknown key throws.
     */
    public static ExternalLinkContract fromKey(final String key) throws IllegalArgumentException {
        for (final ExternalLinkContract v : values()) {
            if (v.key.equals(key)) {
                return v;
            }
        }
        throw new IllegalArgumentException("unknown key " + key);
    }
}
