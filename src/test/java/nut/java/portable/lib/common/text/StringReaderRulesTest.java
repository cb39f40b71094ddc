/*
 * Checks rules of the shared reading engine through the bash reader. Tokens are looked up in a
 * sorted token table, and the higherMatch setting decides whether a pattern may claim more text
 * than an exact token. CRLF counts as a single newline, both in what parse returns and in error
 * positions. Escapes are tried before word boundaries. Each case builds its own reader, so the
 * token table a test adds to stays with that reader.
 */
package nut.java.portable.lib.common.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.io.core.InReaderStringIterator;
import nut.java.portable.lib.common.io.core.StringInReader;
import nut.java.portable.lib.common.shell.core.CommandProcessBuilder;
import nut.java.portable.lib.common.shell.linux.LinuxBashCPBReader;
import nut.java.portable.lib.common.util.regex.Pattern;

/** Rules of the reading engine, seen through the bash reader. */
class StringReaderRulesTest {

    /**
     * Anonymous subclass whose only change is a fixed higherMatch answer.
     */
    static LinuxBashCPBReader reader(String text, boolean higherMatch) {
        return new LinuxBashCPBReader(new InReaderStringIterator(new StringInReader(text)), true) {
            @Override
            public boolean higherMatch() {
                return higherMatch;
            }
        };
    }

    static List<String> arguments(CommandProcessBuilder builder) {
        List<String> arguments = new ArrayList<>();
        builder.command().forEach(arguments::add);
        return arguments;
    }

    @Test
    void tokensAreOrderedByPriorityThenTextAndMatchedExactlyThenHigher() {
        LinuxBashCPBReader reader = reader("2>&1 x", true);
        // Priority 0 with the regex "[0-9]+>" matches digits followed by ">" as one token.
        _ITokenInstruction redirect = TokenInstructions.ofPriorityPattern(0, Pattern.compile("[0-9]+>"));
        // The handler adds the matched text as a word and moves past it. It returns 0x200000, the
        // same value parse gives after reading a plain word in the CRLF test.
        reader.tokenTable().put(redirect, (target, delta, parameters) -> {
            target.command().add(reader.peekString(delta));
            reader.seekBy(delta);
            return 0x200000;
        });
        assertTrue(reader.tokenTable().containsKey(TokenInstructions.ofString("|")));
        // The new priority-0 entry sorts after every built-in token, such as "|".
        assertEquals(redirect, reader.tokenTable().lastKey());
        CommandProcessBuilder builder = new CommandProcessBuilder();
        reader.finish(builder, new LinuxBashCPBReader.Parameters());
        // With higherMatch on, the pattern takes "2>" whole. "&" and "1" then fall to the built-in
        // rules.
        assertEquals(List.of("2>", "&", "1", "x"), arguments(builder));
        CommandProcessBuilder exactOnly = new CommandProcessBuilder();
        reader("2>&1", false).finish(exactOnly, new LinuxBashCPBReader.Parameters());
        // With higherMatch off on a fresh reader, "2" and ">" come out as separate words.
        assertEquals(List.of("2", ">", "&", "1"), arguments(exactOnly));
    }

    @Test
    void crlfIsOneNewlineInSignalsAndPositions() {
        LinuxBashCPBReader reader = reader("a\r\n\"x", false);
        CommandProcessBuilder builder = new CommandProcessBuilder();
        LinuxBashCPBReader.Parameters parameters = new LinuxBashCPBReader.Parameters();
        // Each parse call reads one step. The first returns 0x200000 for the word "a", and the
        // second returns 1 for the CRLF, which is read as one newline.
        assertEquals(0x200000, reader.parse(builder, parameters));
        assertEquals(1, reader.parse(builder, parameters));
        NutParseException e = assertThrows(NutParseException.class, () -> reader.parse(builder, parameters));
        // The open quote fails with arguments null, 2, 2, the position the test name ties to CRLF
        // counting once.
        assertArrayEquals(new Object[] { null, 2, 2 }, e.getArguments());
    }

    @Test
    void escapesAreTriedBeforeBoundaries() {
        CommandProcessBuilder builder = new CommandProcessBuilder();
        reader("a\\;b\\ c \"\\\"\" d", false).finish(builder, new LinuxBashCPBReader.Parameters());
        // "\;" and "\ " do not split, so "a;b c" is one word. "\"" inside quotes gives a lone
        // quote before "d".
        assertEquals(List.of("a;b c", "\"", "d"), arguments(builder));
    }
}
