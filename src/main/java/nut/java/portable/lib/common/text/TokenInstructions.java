/*
 * Hands out shared token instructions, one per distinct character, string or priority-and-pattern
 * key. A lazily created singleton holds three synchronized maps, and each static factory looks up
 * or creates the instance in its own map.
 */
package nut.java.portable.lib.common.text;

import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.util.map.core._IMap;
import nut.java.portable.lib.common.util.map.handler._HandlerMap;
import nut.java.portable.lib.common.util.regex.Pattern;
import nut.java.portable.reflect.common.Singleton;

@Singleton
public class TokenInstructions extends _Object {
    private static TokenInstructions instance;
    private final _IMap<Character, _ITokenInstruction> characterTable;
    private final _IMap<String, _ITokenInstruction> stringTable;
    private final _IMap<PriorityPatternTokenInstruction.Key, _ITokenInstruction> priorityPatternTable;

    private TokenInstructions() {
        this.characterTable = _HandlerMap.factory().synchronizedMapOf(_HandlerMap.factory().newHashMap());
        this.stringTable = _HandlerMap.factory().synchronizedMapOf(_HandlerMap.factory().newHashMap());
        this.priorityPatternTable = _HandlerMap.factory().synchronizedMapOf(_HandlerMap.factory().newHashMap());
    }

    /**
     * Synchronized on the class so concurrent first calls create only one instance.
     */
    public static synchronized TokenInstructions instance() {
        if (TokenInstructions.instance == null) {
            TokenInstructions.instance = new TokenInstructions();
        }
        return TokenInstructions.instance;
    }

    public static _ITokenInstruction ofCharacter(final char character) {
        // The char is boxed to a Character key; the first call for 'x' builds the instruction and
        // later calls return that same object.
        return TokenInstructions.instance().characterTable.computeIfAbsent(character, CharacterTokenInstruction::new);
    }

    public static _ITokenInstruction ofString(final String string) {
        return TokenInstructions.instance().stringTable.computeIfAbsent(string, StringTokenInstruction::new);
    }

    public static _ITokenInstruction ofPriorityPattern(final int priority, final Pattern pattern) {
        // A new Key is built per call, but its equals and hashCode use priority and pattern text,
        // so repeated calls with the same values reach the cached entry.
        return TokenInstructions.instance().priorityPatternTable.computeIfAbsent(new PriorityPatternTokenInstruction.Key(priority, pattern), PriorityPatternTokenInstruction::new);
    }
}
