/*
 * Holds the single position involved-role, source, with its string key, and looks it up by key.
 */
package net.welvobex.model.contract1.cci;

public enum InvolvedRolePosition {
    SOURCE("source");

    private final String key;

    InvolvedRolePosition(final String key) {
        this.key = key;
    }

    public String key() {
        return this.key;
    }

    /**
     * Matches keys exactly. A null or unknown key throws IllegalArgumentException.
     */
    public static InvolvedRolePosition fromKey(final String key) throws IllegalArgumentException {
        for (final InvolvedRolePosition v : values()) {
            if (v.key.equals(key)) {
                return v;
            }
        }
        throw new IllegalArgumentException("unknown key " + key);
    }
}
