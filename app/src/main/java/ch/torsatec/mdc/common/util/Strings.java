package ch.torsatec.mdc.common.util;

public final class Strings {

    private Strings() {
    }

    /** Equality where two nulls are equal. */
    public static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
