/*
 * Contract for a token that measures how many characters it matches at an iterator's position, 0
 * meaning no match, and orders tokens by priority then text.
 */
package nut.java.portable.lib.common.text;

import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.handler._HandlerInteger;
import nut.java.portable.lib.common.lite.lite.function.core._IComparable;

public interface _ITokenInstruction extends _IComparable<_ITokenInstruction> {
    int delta(_IStringIterator iterator);
    String stringValue();

    default int priority() {
        return -1;
    }

    @Override
    default int compareTo(final _ITokenInstruction o) {
        int result;
        // A character 'a' at the default priority -1 sorts before a pattern of priority 0; equal
        // priority and text compare 0, so a TreeMap keeps only one.
        if ((result = _HandlerInteger.compare(this.priority(),o.priority())) != 0) {
            return result;
        }
        if ((result = this.stringValue().compareTo(o.stringValue())) != 0) {
            return result;
        }
        return 0;
    }
}
