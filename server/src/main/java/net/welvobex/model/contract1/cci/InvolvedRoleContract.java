/*
 * Pairs each contract involved-role kind with its string key, and looks a kind up by that key.
 */
package net.welvobex.model.contract1.cci;

public enum InvolvedRoleContract {
    CREATED_FROM_REPORT("createdFromReport"),
    RELATED_PRODUCT("relatedProduct");

    private final String key;

    InvolvedRoleContract(final String key) {
        this.key = key;
    }

    public String key() {
        return this.key;
    }

    /**
     * Matches keys exactly. A null or unknown key throws IllegalArgumentException.
     */
    public static InvolvedRoleContract fromKey(final String key) throws IllegalArgumentException {
        for (final InvolvedRoleContract v : values()) {
            if (v.key.equals(key)) {
                return v;
            }
        }
        throw new IllegalArgumentException("unknown key " + key);
    }
}
