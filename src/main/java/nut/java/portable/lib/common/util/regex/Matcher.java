package nut.java.portable.lib.common.util.regex;

import nut.java.portable.lib.common.core.CommonMatcher;

/** A match of a {@link Pattern} over a text. */
public final class Matcher extends CommonMatcher {

    Matcher(final java.util.regex.Matcher matcher) {
        super(matcher);
    }
}
