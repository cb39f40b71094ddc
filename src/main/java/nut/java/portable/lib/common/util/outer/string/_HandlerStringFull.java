package nut.java.portable.lib.common.util.outer.string;

import java.util.regex.Pattern;

import nut.java.portable.lib.common.core._Helper;

/**
 * Classifies unquoted tokens as the readers type them: exactly what {@code java.math.BigInteger},
 * {@code java.math.BigDecimal} and the boolean literals accept, in ASCII.
 */
public class _HandlerStringFull extends _Helper {
    private static final Pattern INTEGER = Pattern.compile("[+-]?[0-9]+");
    private static final Pattern DECIMAL = Pattern.compile("[+-]?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)([eE][+-]?[0-9]+)?");

    protected _HandlerStringFull() {
    }

    public static boolean isInteger(final String s) {
        return s != null && INTEGER.matcher(s).matches();
    }

    public static boolean isDecimal(final String s) {
        return s != null && DECIMAL.matcher(s).matches();
    }

    public static boolean isBoolean(final String s) {
        return "true".equals(s) || "false".equals(s);
    }
}
