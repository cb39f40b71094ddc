/*
 * Static wrappers over java.util.Objects and String.valueOf for equality, hashing, text and null
 * checks.
 */
package nut.java.portable.lib.common.handler;

import java.util.Objects;

public abstract class _HandlerObject extends _Handler {

    protected _HandlerObject() {
    }

    public static boolean equals(final Object a, final Object b) {
        return Objects.equals(a, b);
    }

    public static int hash(final Object... values) {
        return Objects.hash(values);
    }

    public static String toString(final Object o) {
        // A null argument gives the text "null", not an exception.
        return String.valueOf(o);
    }

    @SuppressWarnings("unchecked")
    public static <T> T cast(final Object o) {
        // The cast is unchecked, so a wrong T fails later, with a ClassCastException where the
        // caller uses the result.
        return (T) o;
    }

    public static <T> T requireNonNull(final T o) {
        return Objects.requireNonNull(o);
    }

    /** Throws a {@link NullPointerException} whose message is {@code optionKey} when {@code o} is null. */
    public static <T> T requireNonNull(final T o, final String optionKey) {
        return Objects.requireNonNull(o, optionKey);
    }
}
