/*
 * Splits a Windows cmd command line into the words of an _IProcessBuilder command list. Each
 * character is dispatched through tokenTable to an action, or to parseDefault when no entry
 * matches. Actions fill the shared manager() buffer and add a finished word with
 * target.command().add. Quotes and round brackets found inside a word or group are read by
 * recursive parse calls carrying a State, which decides whether the nested text becomes its own
 * word, joins the enclosing word, or keeps its delimiters.
 */
package nut.java.portable.lib.common.shell.windows;

import java.util.TreeMap;

import nut.java.portable.lib.common.core._Enum;
import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.handler._HandlerString;
import nut.java.portable.lib.common.shell.core.ShellReadOption;
import nut.java.portable.lib.common.shell.core._IProcessBuilder;
import nut.java.portable.lib.common.text.CommonStringReader;
import nut.java.portable.lib.common.text.StringBoundaryChecker;
import nut.java.portable.lib.common.text.StringEscapeTransformer;
import nut.java.portable.lib.common.text.TokenInstructions;
import nut.java.portable.lib.common.text._IReadOption;
import nut.java.portable.lib.common.text._IStringReader;
import nut.java.portable.lib.common.text._ITokenInstruction;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.reflect.common.API;
import nut.java.portable.reflect.common.AccessPoint;

@API
public class WindowsCmdCPBReader extends CommonStringReader<_IProcessBuilder, WindowsCmdCPBReader.Parameters> {
	/**
	 * Immutable read settings: each with* method returns a copy that overrides one accessor
	 * instead of changing this instance.
	 */
	public static class Parameters extends _IStringReader.Parameters<_IProcessBuilder, Parameters> {
		private final State state;

		/**
		 * The anonymous subclass overrides state() only, so every other setting comes from the
		 * copy constructor and this instance is left as it was.
		 */
		public Parameters withState (State state) {
			return new Parameters(this) {
				@Override public State state () {
					return state;
				}
			};
		}

		/**
		 * Same pattern as withState, overriding isClear() only, so the state of this instance is
		 * kept.
		 */
		@Override public Parameters withClear (boolean clear) {
			return new Parameters(this) {
				@Override public boolean isClear () {
					return clear;
				}
			};
		}

		public Parameters (_IReadOption... options) {
			super(0, null, _HandlerCollection.asOrderedSet(options));
			this.state = State.DEFAULT;
		}

		/**
		 * Copies through state() rather than the field, so copying an instance made by withState
		 * keeps the overridden state.
		 */
		public Parameters (Parameters parameters) {
			super(parameters);
			this.state = parameters.state();
		}

		/**
		 * Expanded only when the EXPANDED shell option was passed; every other option set counts
		 * as plain.
		 */
		public boolean isExpanded () {
			return optionSet().contains(ShellReadOption.EXPANDED);
		}

		public boolean isPlain () {
			return !isExpanded();
		}

		public State state () {
			return state;
		}
	}

	/**
	 * DEFAULT makes a quote or bracket group its own word, PRESERVE keeps the group text with its
	 * delimiters inside an enclosing bracket group, and SUBSTITUTION drops the quote delimiters
	 * and merges the content into the word being read.
	 */
	public static class State extends _Enum {
		public static final State DEFAULT = new State();
		public static final State PRESERVE = new State();
		public static final State SUBSTITUTION = new State();

		protected State () {

		}
	}

	/**
	 * Maps single-character token instructions to the action that handles that character.
	 */
	private final TreeMap<_ITokenInstruction, _IStringReader._IAction<_IProcessBuilder, Parameters>> tokenTable =
			new TreeMap<>();

	public WindowsCmdCPBReader (_IStringIterator iterator, boolean isPlain) {
		super(iterator);
		tokenTable.put(TokenInstructions.ofCharacter('\n'), this::parseNewline);
		tokenTable.put(TokenInstructions.ofCharacter('\r'), this::parseNewline);
		tokenTable.put(TokenInstructions.ofCharacter('"'), this::parseDoubleQuote);

		// The operator characters become their own words only in plain mode; otherwise they fall
		// through to parseDefault.
		if (isPlain) {
			tokenTable.put(TokenInstructions.ofCharacter('&'), this::parseAmpersand);
			tokenTable.put(TokenInstructions.ofCharacter('('), this::parseOpeningRoundBracket);
			tokenTable.put(TokenInstructions.ofCharacter('<'), this::parseOpeningAngleBracket);
			tokenTable.put(TokenInstructions.ofCharacter('>'), this::parseClosingAngleBracket);
			tokenTable.put(TokenInstructions.ofCharacter('|'), this::parsePipe);
		}
	}

	@Override public _IStringReader._IAction<_IProcessBuilder, Parameters> defaultAction () {
		return this::parseDefault;
	}

	@Override public TreeMap<_ITokenInstruction, _IStringReader._IAction<_IProcessBuilder, Parameters>>
			tokenTable () {
		return tokenTable;
	}

	@Override public boolean exactMatch () {
		return true;
	}

	@Override public String ignoredTokens () {
		return " \t";
	}

	/**
	 * Consumes the line break and returns 1, the value parseSemicolon also returns in the
	 * PowerShell reader.
	 */
	protected int parseNewline (@AccessPoint _IProcessBuilder target,
								int delta,
								@AccessPoint Parameters parameters) {
		nextNewline();

		return 1;
	}

	/**
	 * For input "a b" in DEFAULT state, the opening quote is consumed, a, space and b are
	 * appended, the closing quote is consumed, and the single word a b is added.
	 */
	protected int parseDoubleQuote (_IProcessBuilder target, int delta, Parameters parameters) {
		StringEscapeTransformer escapeTransformer = (parameters.isPlain()) ?
				WindowsCmdCPBSignal.DOUBLE_QUOTE_PLAIN_ESCAPE_TRANSFORMER :
				WindowsCmdCPBSignal.DOUBLE_QUOTE_EXPANDED_ESCAPE_TRANSFORMER;

		next();
		// In PRESERVE state the opening quote just consumed is kept in the buffer, so the nested
		// group keeps its delimiters.
		manager().append((parameters.state() == State.PRESERVE) ? current() : "");

		while (hasNext()) {
			if (escapeTransformer.tryUnescape(manager(), this, (parameters.state() == State.PRESERVE)).isPresent()) {
				// escape sequence already consumed
			}
			else if (WindowsCmdCPBSignal.DOUBLE_QUOTE_BOUNDARY_CHECKER.tryParse(this).isPresent()) {
				next();

				// Only DEFAULT adds a word; the other states return 0 and leave the text in the
				// buffer for the enclosing action.
				if (parameters.state() == State.DEFAULT) {
					target.command().add(manager().toString());

					return 0x200000;
				} else if (parameters.state() == State.PRESERVE) {
					manager().append(current());
				}

				return 0;
			}
			else {
				manager().append(next());
			}
		}

		// Reached when input ends before the closing quote.
		throw newException(newExceptionParameters().setUnexpectedEndOption());
	}

	protected int parseAmpersand (_IProcessBuilder target, int delta, @AccessPoint Parameters parameters) {
		return parseSingleCharacter(target);
	}

	/**
	 * The opening bracket is kept, and nested brackets and quotes are read in PRESERVE state, so
	 * (a "b c") stays verbatim as one piece of text.
	 */
	protected int parseOpeningRoundBracket (_IProcessBuilder target, int delta, Parameters parameters) {
		manager().append(next());

		while (hasNext()) {
			if (WindowsCmdCPBSignal.DEFAULT_PLAIN_ESCAPE_TRANSFORMER.tryUnescape(manager(), this, true)
					.isPresent()) {
				// escape sequence already consumed
			}
			else if (WindowsCmdCPBSignal.OPENING_ROUND_BRACKET_BOUNDARY_CHECKER.tryParse(this).isPresent()) {
				manager().append(next());

				if (parameters.state() == State.DEFAULT) {
					target.command().add(manager().toString());

					return 0x200000;
				}

				return 0;
			}
			else if (tryParseOpeningBracket(target, parameters.withState(State.PRESERVE)) || tryParseQuote(target,
					parameters.withState(State.PRESERVE))) {
				// nested group already parsed
			}
			else {
				manager().append(next());
			}
		}

		throw newException(newExceptionParameters().setUnexpectedEndOption());
	}

	protected int parseOpeningAngleBracket (_IProcessBuilder target, int delta, @AccessPoint Parameters parameters) {
		return parseSingleCharacter(target);
	}

	protected int parseClosingAngleBracket (_IProcessBuilder target,
											int delta,
											@AccessPoint Parameters parameters) {
		return parseSingleCharacter(target);
	}

	protected int parsePipe (_IProcessBuilder target, int delta, @AccessPoint Parameters parameters) {
		return parseSingleCharacter(target);
	}

	/**
	 * Reads a bare word until the boundary checker matches, merging any quote or bracket group it
	 * meets into the same word; a"b c"d gives the word ab cd.
	 */
	protected int parseDefault (_IProcessBuilder target, int delta, Parameters parameters) {
		StringEscapeTransformer escapeTransformer = (parameters.isPlain()) ?
				WindowsCmdCPBSignal.DEFAULT_PLAIN_ESCAPE_TRANSFORMER :
				WindowsCmdCPBSignal.DEFAULT_EXPANDED_ESCAPE_TRANSFORMER;
		StringBoundaryChecker boundaryChecker = (parameters.isPlain()) ?
				WindowsCmdCPBSignal.DEFAULT_PLAIN_BOUNDARY_CHECKER :
				WindowsCmdCPBSignal.DEFAULT_EXPANDED_BOUNDARY_CHECKER;

		while (hasNext()) {
			if (escapeTransformer.tryUnescape(manager(), this).isPresent()) {
				// escape sequence already consumed
			}
			else if (boundaryChecker.tryParse(this).isPresent()) {
				// The boundary is not consumed here, so the character that ended the word is still
				// there for the next dispatch.
				break;
			}
			else if (tryParseOpeningBracket(target, parameters.withState(State.SUBSTITUTION)) || tryParseQuote(target,
					parameters.withState(State.SUBSTITUTION))) {
				// nested group already parsed
			}
			else {
				manager().append(next());
			}
		}

		// Also reached when input runs out, so a word at the end of the line is still added.
		target.command().add(manager().toString());

		return 0x200000;
	}

	/**
	 * Peeks without consuming, then lets parse dispatch the bracket; clear is turned off so the
	 * nested action can append to the text already in the buffer.
	 */
	protected boolean tryParseOpeningBracket (_IProcessBuilder target, Parameters parameters) {
		if (_HandlerString.contains("(", peekNext())) {
			parse(target, parameters.withClear(false));

			return true;
		}

		return false;
	}

	protected boolean tryParseQuote (_IProcessBuilder target, Parameters parameters) {
		if (_HandlerString.contains("\"", peekNext())) {
			parse(target, parameters.withClear(false));

			return true;
		}

		return false;
	}

	/**
	 * Consumes one operator character and adds it as a word on its own.
	 */
	protected int parseSingleCharacter (_IProcessBuilder target) {
		target.command().add(_HandlerString.valueOf(next()));

		return 0x200000;
	}
}
