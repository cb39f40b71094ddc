/*
 * Checks how WindowsCmdCPBReader splits cmd-style command lines into words, using default
 * Parameters and a CommandProcessBuilder that finish fills. The expected lists show three rules:
 * caret escapes, a doubled quote inside quotes becoming one quote, and parenthesised groups kept
 * as single words. A group whose closing parenthesis never comes must throw with option
 * "unexpected.end".
 */
package nut.java.portable.lib.common.shell.windows;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import nut.java.portable.lib.common.io.core.InReaderStringIterator;
import nut.java.portable.lib.common.io.core.StringInReader;
import nut.java.portable.lib.common.shell.core.CommandProcessBuilder;
import nut.java.portable.lib.common.text.NutParseException;

class WindowsCmdCPBReaderTest {

	static List<String> split(String line) {
		CommandProcessBuilder builder = new CommandProcessBuilder();
		new WindowsCmdCPBReader(new InReaderStringIterator(new StringInReader(line)), true)
				.finish(builder, new WindowsCmdCPBReader.Parameters());
		List<String> arguments = new ArrayList<>();
		builder.command().forEach(arguments::add);
		return arguments;
	}

	@Test
	void splitsWithCaretsDoubledQuotesAndGroups() {
		// A tab separates words like a space. The quoted path keeps its blank but loses its
		// quotes. "^&" yields a plain "&" word.
		assertEquals(List.of("dir", "C:\\Program Files", "/b", "|", "findstr", "&", ">", "out.txt"),
				split("dir\t\"C:\\Program Files\" /b | findstr ^& > out.txt"));
		// Inside quotes, "" gives one quote and a caret is kept as is, as in "x^y". Outside
		// quotes, "^ " puts the blank into the word, giving "a b".
		assertEquals(List.of("echo", "say \"hi\"", "a b", "x^y"), split("echo \"say \"\"hi\"\"\" a^ b \"x^y\""));
		// Neither the ")" inside quotes nor the caret-escaped ")" closes the group. Only the last
		// ")" does, so the group and its inner blank stay one word.
		assertEquals(List.of("if", "exist", "x", "(echo \"a)\" ^) )", "else", "(echo no)"),
				split("if exist x (echo \"a)\" ^) ) else (echo no)"));
	}

	@Test
	void unterminatedGroupThrows() {
		NutParseException e = assertThrows(NutParseException.class, () -> split("if x (echo a"));
		assertEquals("unexpected.end", e.getOption());
	}
}
