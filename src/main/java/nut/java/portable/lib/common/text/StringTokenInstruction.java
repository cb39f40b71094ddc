/*
 * Matches a fixed string by peeking as many characters as it holds and comparing them whole,
 * returning its length on a match and 0 otherwise.
 */
package nut.java.portable.lib.common.text;

import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.handler._HandlerString;

public class StringTokenInstruction extends _Object implements _ITokenInstruction {
    private final String string;
    private final int length;

    public StringTokenInstruction(final String string) {
        super();
        this.string = string;
        // Cached so each delta peeks exactly this many characters; "ab" yields 2 on a match, and
        // an empty string gives 0 either way.
        this.length = _HandlerString.length(string);
    }

    @Override
    public int delta(final _IStringIterator iterator) {
        return _HandlerObject.equals(this.string, iterator.peekString(this.length)) ? this.length : 0;
    }

    @Override
    public String stringValue() {
        return this.string;
    }
}
