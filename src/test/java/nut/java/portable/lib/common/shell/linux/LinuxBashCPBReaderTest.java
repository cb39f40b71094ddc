/*
 * Checks how LinuxBashCPBReader splits one command line into words. Each case wraps the line in a
 * StringInReader and an InReaderStringIterator, lets finish fill a CommandProcessBuilder, and
 * compares the collected command words with an expected list. The plain flag chooses between
 * default Parameters and Parameters carrying ShellReadOption.EXPANDED, and the same line splits
 * differently under each. A quote left open must end in a NutParseException whose option is
 * "unexpected.end".
 */
package nut.java.portable.lib.common.shell.linux;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.io.core.InReaderStringIterator;
import nut.java.portable.lib.common.io.core.StringInReader;
import nut.java.portable.lib.common.shell.core.CommandProcessBuilder;
import nut.java.portable.lib.common.shell.core.ShellReadOption;
import nut.java.portable.lib.common.text.NutParseException;

class LinuxBashCPBReaderTest {

    /**
     * Passes plain both to the reader's constructor and to the choice of Parameters, so false
     * means the EXPANDED option. The words are copied out with forEach because command() is only
     * iterated here.
     */
    static List<String> split(String line, boolean plain) {
        CommandProcessBuilder builder = new CommandProcessBuilder();
        new LinuxBashCPBReader(new InReaderStringIterator(new StringInReader(line)), plain)
                .finish(builder, plain ? new LinuxBashCPBReader.Parameters() : new LinuxBashCPBReader.Parameters(ShellReadOption.EXPANDED));
        List<String> arguments = new ArrayList<>();
        builder.command().forEach(arguments::add);
        return arguments;
    }

    @Test
    void splitsQuotesEscapesOperatorsAndGroups() {
        assertEquals(List.of("ls", "-la", "My Documents", "|", "grep", "a b"),
                split("ls -la \"My Documents\" | grep 'a b'", true));
        assertEquals(List.of("echo", "cost: $5 \"x\" \\n", "it's", "a b"),
                split("echo \"cost: \\$5 \\\"x\\\" \\n\" it\\'s a\\ b", true));
        // "$(…)" and "${…}" stay whole words with their inner quotes. "[ab]*.txt" becomes two
        // words. ";" and the "# comment" add no words.
        assertEquals(List.of("echo", "$(echo \")\")", "${HOME}/x", "[ab]", "*.txt", "pwd"),
                split("echo $(echo \")\") ${HOME}/x [ab]*.txt; pwd # comment", true));
        // A parenthesised group stays one word. "2>/dev/null" splits into three words. a"b c"d
        // joins into "ab cd", and a backtick command is kept as written.
        assertEquals(List.of("(cd /tmp && ls)", "2", ">", "/dev/null", "&", "ab cd", "`id`"),
                split("(cd /tmp && ls) 2>/dev/null & a\"b c\"d `id`", true));
        // A backslash before LF or CRLF joins the two lines into one word. A bare CRLF only
        // separates "ls" from the words before it.
        assertEquals(List.of("echo", "a-b", "ls"), split("echo a\\\n-b\r\nls", true));
        assertEquals(List.of("docker", "run", "-it", "x"), split("docker run \\\r\n  -it \\\n x", true));
    }

    @Test
    void expandedTextOnlySplitsAtBlanksAndRemovesQuotes() {
        String line = "grep -e a|b (x) \"q\\$\" tab\tx";
        // In plain mode, "|" is cut out of "a|b", and a backslash in double quotes drops before
        // "$".
        assertEquals(List.of("grep", "-e", "a", "|", "b", "(x)", "q$", "tab", "x"), split(line, true));
        // In expanded mode, only spaces and tabs split and quotes are removed. The backslash in
        // "q\$" and the "|" in "a|b" stay.
        assertEquals(List.of("grep", "-e", "a|b", "(x)", "q\\$", "tab", "x"), split(line, false));
    }

    @Test
    void unterminatedQuoteThrows() {
        NutParseException e = assertThrows(NutParseException.class, () -> split("echo \"unterminated", true));
        assertEquals("unexpected.end", e.getOption());
    }
}
