/*
 * Matches a regular expression at the iterator's current position and reports the length of the
 * matched text. It is ordered among token instructions by an explicit priority, then by pattern
 * text. The nested Key pairs priority with pattern and is the identity under which
 * TokenInstructions caches instances, so equal keys share one instruction.
 */
package nut.java.portable.lib.common.text;

import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.handler._HandlerString;
import nut.java.portable.lib.common.util.optional.Optional;
import nut.java.portable.lib.common.util.regex.Pattern;

public class PriorityPatternTokenInstruction extends _Object implements _ITokenInstruction {
    private final Key key;

    public PriorityPatternTokenInstruction(final Key key) {
        super();
        this.key = key;
    }

    @Override
    public int delta(final _IStringIterator iterator) {
        final _IStringIterator.MatcherBox matcher = iterator.look(this.key.pattern());
        // The length of group 0 is the delta; a failed lookup and an empty match both give 0,
        // which callers treat as no match.
        return matcher.isFound() ? _HandlerString.length(matcher.matcher().group(0)) : 0;
    }

    @Override
    public int priority() {
        return this.key.priority();
    }

    @Override
    public String stringValue() {
        return this.key.patternString();
    }

    public static class Key extends _Object {
        private final int priority;
        private final Pattern pattern;
        private final String patternString;

        public Key(final int priority, final Pattern pattern) {
            this.priority = priority;
            this.pattern = pattern;
            this.patternString = pattern.toString();
        }

        public int priority() {
            return this.priority;
        }

        public Pattern pattern() {
            return this.pattern;
        }

        public String patternString() {
            return this.patternString;
        }

        @Override
        public boolean equals(final Object obj) {
            // Equality compares the pattern's text, not the Pattern object, so two separately
            // compiled patterns with the same source and priority are one key; hashCode hashes
            // those same two values to stay consistent.
            return this == obj || Optional.ofNullable(obj)
                    .filterEqualsCast(this.getClazz())
                    .filter(key -> _HandlerObject.equals(this.priority, ((Key) key).priority) && _HandlerObject.equals(this.patternString, ((Key) key).patternString))
                    .isPresent();
        }

        @Override
        public int hashCode() {
            return _HandlerObject.hash(this.priority, this.patternString);
        }
    }
}
