/*
 * Holds the fixed boundary checkers and escape transformers that a cmd-style reader picks from.
 * There are sets for unquoted plain text, for expanded text and for double-quoted text, plus a
 * checker for a bracketed group. Checkers only peek at the next char, so the reader decides
 * whether to consume the boundary.
 */
package nut.java.portable.lib.common.shell.windows;

import static nut.java.portable.lib.common.text.BoundaryInstructions.anyCharacter;
import static nut.java.portable.lib.common.text.BoundaryInstructions.character;
import static nut.java.portable.lib.common.text.EscapeInstructions.lineContinuation;
import static nut.java.portable.lib.common.text.EscapeInstructions.prefixedCharacter;
import static nut.java.portable.lib.common.text.EscapeInstructions.string;

import nut.java.portable.lib.common.core._Helper;
import nut.java.portable.lib.common.text.StringBoundaryChecker;
import nut.java.portable.lib.common.text.StringEscapeTransformer;
import nut.java.portable.lib.common.text._IStringReader;

/**
 * Boundaries and escapes of {@link WindowsCmdCPBReader}, after cmd's rules (caret escapes, doubled quotes)
 * and, for expanded text, the C runtime's {@code \"}.
 */
public class WindowsCmdCPBSignal extends _Helper implements _IStringReader._ISignal {

	/**
	 * Plain tokens end at blanks, newlines and the cmd operators & | < >. Expanded tokens below
	 * end only at blanks and newlines, so those operators stay inside the token.
	 */
	public static final StringBoundaryChecker DEFAULT_PLAIN_BOUNDARY_CHECKER = StringBoundaryChecker.of(anyCharacter(" \t\n\r&|<>"));
	public static final StringBoundaryChecker DEFAULT_EXPANDED_BOUNDARY_CHECKER = StringBoundaryChecker.of(anyCharacter(" \t\n\r"));

	/** {@code ^}+newline is a line continuation; {@code ^}+any other char is that char. */
	public static final StringEscapeTransformer DEFAULT_PLAIN_ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
			lineContinuation('^'), prefixedCharacter('^'));
	/**
	 * Reading \" yields a quote. The ( rule has equal raw and escaped text, so it only reads ( as
	 * a literal char and escapes nothing when writing.
	 */
	public static final StringEscapeTransformer DEFAULT_EXPANDED_ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
			string("\"", "\\\""), string("(", "("));

	/** The caret is literal inside quotes. */
	public static final StringEscapeTransformer DOUBLE_QUOTE_PLAIN_ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
			string("\"", "\"\""));
	public static final StringEscapeTransformer DOUBLE_QUOTE_EXPANDED_ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
			string("\"", "\\\""), string("\"", "\"\""));
	public static final StringBoundaryChecker DOUBLE_QUOTE_BOUNDARY_CHECKER = StringBoundaryChecker.of(character('"'));

	public static final StringBoundaryChecker OPENING_ROUND_BRACKET_BOUNDARY_CHECKER = StringBoundaryChecker.of(character(')'));

	protected WindowsCmdCPBSignal() {
	}
}
