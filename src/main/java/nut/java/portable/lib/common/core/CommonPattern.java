package nut.java.portable.lib.common.core;

/** Base of the compiled regular expressions: wraps {@link java.util.regex.Pattern}. */
public abstract class CommonPattern extends _Object {
    private final java.util.regex.Pattern pattern;

    protected CommonPattern(final java.util.regex.Pattern pattern) {
        this.pattern = pattern;
    }

    protected java.util.regex.Pattern pattern() {
        return this.pattern;
    }

    public abstract CommonMatcher matcher(CharSequence input);

    /** The regex source. */
    @Override
    public String toString() {
        return this.pattern.pattern();
    }
}
