package nut.java.portable.lib.common.handler;

public abstract class _HandlerCharacter extends _Handler {

    protected _HandlerCharacter() {
    }

    /** The single character of {@code s}; throws {@link IllegalArgumentException} when its length is not 1. */
    public static char valueOf(final String s) {
        if (s == null || s.length() != 1) {
            throw new IllegalArgumentException("one character expected: " + s);
        }
        return s.charAt(0);
    }
}
