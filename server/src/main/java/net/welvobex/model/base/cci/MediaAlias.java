/*
 * Maps media kinds to stored alias strings and back.
 */
package net.welvobex.model.base.cci;

public enum MediaAlias {
    PRINTED_INVOICE ("printendInvoice"),
    PRINTED_QREZ ("printendEZ"),
    MAP ("map");

    private final String alias;

    MediaAlias(final String alias) {
        this.alias = alias;
    }

    public String alias() {
        return this.alias;
    }

    /**
     * Scans all constants with an exact, case-sensitive comparison, so lookups must use the stored
     * spelling. A null or unmatched alias ends in IllegalArgumentException.
     */
    public static MediaAlias fromAlias(final String alias) throws IllegalArgumentException {
        for(var m: MediaAlias.values()) {
            if(m.alias.equals(alias)) return m;
        }
        throw new IllegalArgumentException("unknown alias " + alias);
    }
}
