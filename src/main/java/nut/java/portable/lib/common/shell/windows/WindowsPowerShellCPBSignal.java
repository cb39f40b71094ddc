package nut.java.portable.lib.common.shell.windows;

import static nut.java.portable.lib.common.text.BoundaryInstructions.anyCharacter;
import static nut.java.portable.lib.common.text.BoundaryInstructions.character;
import static nut.java.portable.lib.common.text.EscapeInstructions.codePointPattern;
import static nut.java.portable.lib.common.text.EscapeInstructions.lineContinuation;
import static nut.java.portable.lib.common.text.EscapeInstructions.prefixedCharacter;
import static nut.java.portable.lib.common.text.EscapeInstructions.string;

import nut.java.portable.lib.common.core._Helper;
import nut.java.portable.lib.common.text.StringBoundaryChecker;
import nut.java.portable.lib.common.text.StringEscapeTransformer;
import nut.java.portable.lib.common.text._IEscapeInstruction;
import nut.java.portable.lib.common.text._IStringReader;
import nut.java.portable.lib.common.util.regex.Pattern;

/**
 * Boundaries and escapes of {@link WindowsPowerShellCPBReader}, after PowerShell's rules
 * (backtick escapes, doubled quotes).
 */
public class WindowsPowerShellCPBSignal extends _Helper implements _IStringReader._ISignal {

	/** Backtick escapes, specific ones first. */
	private static final _IEscapeInstruction[] BACKTICK = {
			string("", "`\r\n"), string("", "`\n"), string("", "`\r"),
			string("\0", "`0"), string("\u0007", "`a"), string("\b", "`b"), string("\u001B", "`e"), string("\f", "`f"),
			string("\n", "`n"), string("\r", "`r"), string("\t", "`t"), string("\u000B", "`v"),
			codePointPattern(0x10FFFF, Pattern.compile("`u\\{([0-9A-Fa-f]{1,6})\\}"), "`u{%X}"),
			prefixedCharacter('`') };

	public static final StringBoundaryChecker DEFAULT_PLAIN_BOUNDARY_CHECKER = StringBoundaryChecker.of(anyCharacter(" \t\n\r;&|<>"));
	public static final StringBoundaryChecker DEFAULT_EXPANDED_BOUNDARY_CHECKER = StringBoundaryChecker.of(anyCharacter(" \t\n\r;"));

	public static final StringEscapeTransformer DEFAULT_PLAIN_ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
			concat(new _IEscapeInstruction[] { lineContinuation('`') }, BACKTICK));
	public static final StringEscapeTransformer DEFAULT_EXPANDED_ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
			concat(new _IEscapeInstruction[] { lineContinuation('`') }, concat(BACKTICK, string("(", "("), string("[", "["), string("{", "{"))));

	public static final StringEscapeTransformer DOUBLE_QUOTE_PLAIN_ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
			concat(new _IEscapeInstruction[] { string("\"", "\"\"") }, BACKTICK));
	public static final StringEscapeTransformer DOUBLE_QUOTE_EXPANDED_ESCAPE_TRANSFORMER = DOUBLE_QUOTE_PLAIN_ESCAPE_TRANSFORMER;
	public static final StringBoundaryChecker DOUBLE_QUOTE_BOUNDARY_CHECKER = StringBoundaryChecker.of(character('"'));

	public static final StringEscapeTransformer SINGLE_QUOTE_PLAIN_ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
			string("'", "''"));
	public static final StringEscapeTransformer SINGLE_QUOTE_EXPANDED_ESCAPE_TRANSFORMER = SINGLE_QUOTE_PLAIN_ESCAPE_TRANSFORMER;
	public static final StringBoundaryChecker SINGLE_QUOTE_BOUNDARY_CHECKER = StringBoundaryChecker.of(character('\''));

	public static final StringBoundaryChecker OPENING_ROUND_BRACKET_BOUNDARY_CHECKER = StringBoundaryChecker.of(character(')'));
	public static final StringBoundaryChecker OPENING_SQUARE_BRACKET_BOUNDARY_CHECKER = StringBoundaryChecker.of(character(']'));
	public static final StringBoundaryChecker OPENING_CURLY_BRACKET_BOUNDARY_CHECKER = StringBoundaryChecker.of(character('}'));

	protected WindowsPowerShellCPBSignal() {
	}

	private static _IEscapeInstruction[] concat(final _IEscapeInstruction[] first, final _IEscapeInstruction... second) {
		final _IEscapeInstruction[] all = java.util.Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}
}
