package nut.java.portable.lib.common.util.regex;

import nut.java.portable.lib.common.core.CommonPattern;

/** A compiled regular expression (JDK syntax); {@link #toString()} is its source. */
public final class Pattern extends CommonPattern {
    /** A line break: {@code \r\n}, {@code \r} or {@code \n}. */
    public static final Pattern NEWLINE = Pattern.compile("\\r\\n|\\r|\\n");
    /** A literal dot, the separator of dotted keys. */
    public static final Pattern DOT = Pattern.compile("\\.");
    /** A backslash followed by any one character. */
    public static final Pattern ESCAPE_SEQUENCE = Pattern.compile("\\\\[\\s\\S]");

    private Pattern(final java.util.regex.Pattern pattern) {
        super(pattern);
    }

    public static Pattern compile(final String regex) {
        return new Pattern(java.util.regex.Pattern.compile(regex));
    }

    @Override
    public Matcher matcher(final CharSequence input) {
        return new Matcher(this.pattern().matcher(input));
    }
}
