/*
 * Checks how WindowsPowerShellCPBReader splits PowerShell-style command lines into words. It uses
 * default Parameters, and finish fills a CommandProcessBuilder. The cases cover backtick escapes,
 * doubled quotes in both quote styles, braces kept as one word, dropped comments and "`u{…}" code
 * points. Two faults must throw: an unclosed single quote gives "unexpected.end" and an
 * out-of-range code point gives "unexpected.unicode".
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

class WindowsPowerShellCPBReaderTest {

	static List<String> split(String line) {
		CommandProcessBuilder builder = new CommandProcessBuilder();
		new WindowsPowerShellCPBReader(new InReaderStringIterator(new StringInReader(line)), true)
				.finish(builder, new WindowsPowerShellCPBReader.Parameters());
		List<String> arguments = new ArrayList<>();
		builder.command().forEach(arguments::add);
		return arguments;
	}

	@Test
	void splitsWithBacktickEscapesDoubledQuotesAndGroups() {
		// In double quotes, "`t" becomes a tab, "" becomes one quote and "`$" a literal dollar.
		// Outside quotes, "` " joins "a b", and ";" separates without adding a word.
		assertEquals(List.of("Write-Host", "col1\tcol2 \"q\" $HOME", "a b", "exit"),
				split("Write-Host \"col1`tcol2 \"\"q\"\" `$HOME\" a` b; exit"));
		// In single quotes, '' gives one quote and backslashes stay literal. The braced block is
		// kept whole with its blanks.
		assertEquals(List.of("Get-ChildItem", "-Path", "C:\\it's here", "|", "Where-Object", "{ $_.Length -gt 1kb }"),
				split("Get-ChildItem\t-Path 'C:\\it''s here' | Where-Object { $_.Length -gt 1kb }"));
		// "`u{1F600}" lies above the BMP, so it yields the surrogate pair. "(1+2)" and "[0]" stay
		// inside their words, and "# comment" adds nothing.
		assertEquals(List.of("&", "--flag=(1+2)", "$arr[0]", "\uD83D\uDE00"), split("& --flag=(1+2) $arr[0] `u{1F600} # comment"));
	}

	@Test
	void unterminatedQuoteThrows() {
		NutParseException e = assertThrows(NutParseException.class, () -> split("echo 'it''s"));
		assertEquals("unexpected.end", e.getOption());
		// 110000 in hex is one past the largest Unicode code point, so it is refused.
		e = assertThrows(NutParseException.class, () -> split("echo \"`u{110000}\""));
		assertEquals("unexpected.unicode", e.getOption());
	}
}
