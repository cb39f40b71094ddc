/*
 * Forwards every query to the wrapped JDK matcher, so group is valid only after a successful
 * matches, lookingAt or find, as in the JDK.
 */
package nut.java.portable.lib.common.core;

/** Base of the matchers: wraps {@link java.util.regex.Matcher}. */
public abstract class CommonMatcher extends _Object {
    private final java.util.regex.Matcher matcher;

    protected CommonMatcher(final java.util.regex.Matcher matcher) {
        this.matcher = matcher;
    }

    public boolean matches() {
        return this.matcher.matches();
    }

    public boolean lookingAt() {
        return this.matcher.lookingAt();
    }

    public boolean find() {
        return this.matcher.find();
    }

    public String group(final int group) {
        return this.matcher.group(group);
    }
}
