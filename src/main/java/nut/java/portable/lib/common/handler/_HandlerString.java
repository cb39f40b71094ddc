package nut.java.portable.lib.common.handler;

import java.util.Locale;

import nut.java.portable.lib.common.lite.outer.handler._L_HandlerString;

public abstract class _HandlerString extends _L_HandlerString {

    protected _HandlerString() {
    }

    /** The length, 0 for null. */
    public static int length(final String s) {
        return s == null ? 0 : s.length();
    }

    public static boolean contains(final String s, final char c) {
        return s != null && s.indexOf(c) >= 0;
    }

    /** The line separator of parsed and written text: always {@code "\n"}. */
    public static String newline() {
        return "\n";
    }

    public static String trim(final String s) {
        return s.trim();
    }

    /** {@code n} copies of {@code s}, {@code ""} when {@code n <= 0}. */
    public static String repeat(final String s, final int n) {
        return n <= 0 ? "" : s.repeat(n);
    }

    public static char charAt(final String s, final int index) {
        return s.charAt(index);
    }

    public static String strip(final String s) {
        return s.strip();
    }

    /** The text from {@code begin}, clamped to {@code [0, length]}. */
    public static String substring(final String s, final int begin) {
        return s.substring(Math.max(0, Math.min(begin, s.length())));
    }

    public static boolean startsWith(final String s, final String prefix) {
        return s != null && s.startsWith(prefix);
    }

    public static String format(final String format, final Object... arguments) {
        return String.format(Locale.ROOT, format, arguments);
    }
}
