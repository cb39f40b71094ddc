/*
 * Matches one fixed character against the next character of a string iterator, giving a match
 * length of 1 or 0, and exposes that character as text so it can be ordered among other token
 * instructions.
 */
package nut.java.portable.lib.common.text;

import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.handler._HandlerString;

public class CharacterTokenInstruction extends _Object implements _ITokenInstruction {
    private final Character character;
    private final String characterString;

    public CharacterTokenInstruction(Character character) {
        this.character = character;
        // The string form is built once, since compareTo reads stringValue at every comparison.
        this.characterString = _HandlerString.valueOf(this.character);
    }

    @Override
    public int delta(final _IStringIterator iterator) {
        return _HandlerObject.equals(this.character, iterator.peekNext()) ? 1 : 0;
    }

    @Override
    public String stringValue() {
        return this.characterString;
    }
}
