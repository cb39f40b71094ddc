package nut.java.portable.lib.common.shell.linux;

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
 * Boundaries and escapes of {@link LinuxBashCPBReader}, after bash's quoting rules.
 * Every char a {@code DEFAULT_*_BOUNDARY_CHECKER} stops at is a blank or a token of that mode,
 * and the expanded default transformer takes the group openers literally, so that the reader cannot loop.
 */
public class LinuxBashCPBSignal extends _Helper implements _IStringReader._ISignal {

    /**
     * Outside quotes, a token ends at a blank or at one of the operators ; & | < >.
     */
    public static final StringBoundaryChecker DEFAULT_PLAIN_BOUNDARY_CHECKER = StringBoundaryChecker.of(anyCharacter(" \t\n\r;&|<>"));
    /**
     * In expanded text only blanks and ';' end a token, so &, |, < and > stay part of it.
     */
    public static final StringBoundaryChecker DEFAULT_EXPANDED_BOUNDARY_CHECKER = StringBoundaryChecker.of(anyCharacter(" \t\n\r;"));

    /** {@code \}+newline is a line continuation; {@code \}+any other char is that char. */
    public static final StringEscapeTransformer DEFAULT_PLAIN_ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
            lineContinuation('\\'), prefixedCharacter('\\'));
    /**
     * Each group opener maps to itself and is taken literally, not opening a group. Per the class
     * comment, this is what keeps the reader from looping.
     */
    public static final StringEscapeTransformer DEFAULT_EXPANDED_ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
            lineContinuation('\\'), prefixedCharacter('\\'),
            string("(", "("), string("[", "["), string("{", "{"), string("`", "`"));

    /** Inside {@code "..."} only {@code \" \\ \$ \`} and {@code \}+newline are escapes. */
    public static final StringEscapeTransformer DOUBLE_QUOTE_PLAIN_ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
            string("\"", "\\\""), string("\\", "\\\\"), string("$", "\\$"), string("`", "\\`"),
            string("", "\\\r\n"), string("", "\\\n"), string("", "\\\r"));
    /**
     * In expanded double-quoted text only \" and \\ are escapes; $ and ` are kept as written.
     */
    public static final StringEscapeTransformer DOUBLE_QUOTE_EXPANDED_ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
            string("\"", "\\\""), string("\\", "\\\\"));
    /**
     * A double-quoted token ends at the closing double quote.
     */
    public static final StringBoundaryChecker DOUBLE_QUOTE_BOUNDARY_CHECKER = StringBoundaryChecker.of(character('"'));

    /** Nothing is special inside {@code '...'}. */
    public static final StringEscapeTransformer SINGLE_QUOTE_PLAIN_ESCAPE_TRANSFORMER = StringEscapeTransformer.of();
    /**
     * Single-quoted text reads the same in both modes: nothing is escaped.
     */
    public static final StringEscapeTransformer SINGLE_QUOTE_EXPANDED_ESCAPE_TRANSFORMER = SINGLE_QUOTE_PLAIN_ESCAPE_TRANSFORMER;
    public static final StringBoundaryChecker SINGLE_QUOTE_BOUNDARY_CHECKER = StringBoundaryChecker.of(character('\''));

    /**
     * Inside backquotes, \\, \` and \$ are escapes.
     */
    public static final StringEscapeTransformer BACK_QUOTE_PLAIN_ESCAPE_TRANSFORMER = StringEscapeTransformer.of(
            string("\\", "\\\\"), string("`", "\\`"), string("$", "\\$"));
    public static final StringBoundaryChecker BACK_QUOTE_BOUNDARY_CHECKER = StringBoundaryChecker.of(character('`'));

    /**
     * Each opener's checker stops at its matching closer.
     */
    public static final StringBoundaryChecker OPENING_ROUND_BRACKET_BOUNDARY_CHECKER = StringBoundaryChecker.of(character(')'));
    public static final StringBoundaryChecker OPENING_SQUARE_BRACKET_BOUNDARY_CHECKER = StringBoundaryChecker.of(character(']'));
    public static final StringBoundaryChecker OPENING_CURLY_BRACKET_BOUNDARY_CHECKER = StringBoundaryChecker.of(character('}'));

    protected LinuxBashCPBSignal() {
    }
}
