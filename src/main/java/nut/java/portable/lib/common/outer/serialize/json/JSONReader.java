/*
 * Parses JSON text into _IJSONObject values by reacting to one token at a time. The constructor
 * fills tokenTable with a handler for each structural character, plus "//" when comments are
 * allowed. tokenTable() exposes that map, and defaultAction() supplies parseDefault for any other
 * text. Every handler first checks the shared state field, throws if the token is not allowed
 * there, then creates values through the inherited newS* methods and moves state forward. The
 * string handler also leaves an object key in key, which popKey hands out once.
 */
package nut.java.portable.lib.common.outer.serialize.json;

import java.util.TreeMap;

import nut.java.portable.lib.common.core._Enum;
import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectReader;
import nut.java.portable.lib.common.serialize.json._IJSONObject;
import nut.java.portable.lib.common.serialize.json._IJSONRoot;
import nut.java.portable.lib.common.text.StringBoundaryChecker;
import nut.java.portable.lib.common.text.TokenInstructions;
import nut.java.portable.lib.common.text._IStringReader;
import nut.java.portable.lib.common.text._ITokenInstruction;
import nut.java.portable.reflect.common.API;
import nut.java.portable.reflect.common.AccessPoint;

@API
public class JSONReader extends CommonSObjectReader< _IJSONObject, _IJSONObject, _IJSONRoot, _IJSONObject._IReader.Parameters > implements _IJSONObject._IReader { 
	/**
	 * Marks where the parser is in the JSON grammar; each handler accepts or rejects its token by
	 * checking the current value.
	 */
	@SuppressWarnings("serial")
	protected static class State extends _Enum implements _IStringReader._IState { public static final State

		INITIAL = new State(),
		OBJECT_KEY = new State(),
		OBJECT_COLON = new State(),
		OBJECT_VALUE = new State(),
		OBJECT_COMMA = new State(),
		ARRAY_VALUE = new State(),
		ARRAY_COMMA = new State(),
		FINAL = new State()

	;}

	/**
	 * Object key read by parseString in OBJECT_KEY state, kept until popKey takes it.
	 */
	private String key;

	private State state;

	/**
	 * When true, the constructor registers the "//" handler and higherMatch reports true.
	 */
	private final boolean allowComments;

	/**
	 * Maps each token instruction to its handler; it is filled once in the constructor and
	 * returned as-is by tokenTable().
	 */
	private final TreeMap< _ITokenInstruction, _IStringReader._IAction< _IJSONObject, _IJSONObject._IReader.Parameters > > tokenTable;

	public JSONReader(
		boolean allowComments,
		_IJSONRoot root,
		_IStringIterator iterator
	) {
		super(root, iterator);
		this.allowComments = allowComments;
		this.state = State.INITIAL;
		this.tokenTable = new TreeMap< >();
		tokenTable.put(TokenInstructions.ofCharacter('"'), this::parseString);
		tokenTable.put(TokenInstructions.ofCharacter(','), this::parseComma);
		tokenTable.put(TokenInstructions.ofCharacter(':'), this::parseColon);
		tokenTable.put(TokenInstructions.ofCharacter('['), this::parseOpeningSquareBracket);
		tokenTable.put(TokenInstructions.ofCharacter(']'), this::parseClosingSquareBracket);
		tokenTable.put(TokenInstructions.ofCharacter('{'), this::parseOpeningCurlyBracket);
		tokenTable.put(TokenInstructions.ofCharacter('}'), this::parseClosingCurlyBracket);
		// Without this entry, a slash is not in the table and goes to parseDefault like any other
		// bare text.
		if (this.allowComments) {
			tokenTable.put(TokenInstructions.ofString("//"), this::parseComment);
		}
	}

	@Override
	public _IJSONObject box(_IJSONObject target) {
		return target;
	}

	@Override
	public String popKey() {
		String key = this.key;
		this.key = null;
		return key;
	}

	@Override
	public String ignoredTokens() {
		return "\t\n\f\r ";
	}

	@Override
	public boolean higherMatch() {
		return allowComments;
	}

	@Override
	public _IStringReader._IAction< _IJSONObject, _IJSONObject._IReader.Parameters > defaultAction() {
		return this::parseDefault;
	}

	@Override
	public TreeMap< _ITokenInstruction, _IStringReader._IAction< _IJSONObject, _IJSONObject._IReader.Parameters > > tokenTable() {
		return this.tokenTable;
	}

	protected int parseString(
		_IJSONObject target,
		int delta,
		_IJSONObject._IReader.Parameters parameters
	) {
		// A string is rejected right after a finished value, while a key waits for its colon, and
		// after the root value has ended.
		if (state.in(
			State.ARRAY_COMMA,
			State.OBJECT_COMMA,
			State.OBJECT_COLON,
			State.FINAL
		)) throw newException(newExceptionParameters());
		// Marks the position before the opening quote is consumed by next().
		mark();
		next();
		while (hasNext()) {
			// Escapes are tried before the closing-quote test, so a sequence the transformer
			// recognizes is consumed before the boundary check can see it.
			if (_IJSONObject.Signal.ESCAPE_TRANSFORMER.tryUnescape(manager(), this).isPresent()) continue;
			if (_IJSONObject.Signal.STRING_BOUNDARY_CHECKER.tryParse(this).isPresent()) {
				next();
				// In OBJECT_KEY state the text becomes the pending key rather than a value, and a
				// colon must come next.
				if (state == State.OBJECT_KEY) {
					this.key = manager().toString();
					this.state = State.OBJECT_COLON;
					return 1024;
				}
				newSString(manager().toString(), parameters);
				this.state = computeCommaState(target);
				return 2097152;
			}
			manager().append(next());
		}
		// Input ran out before a closing quote was found.
		throw newException(newExceptionParameters().setUnexpectedEndOption());
	}

	protected int parseComma(
		_IJSONObject target, int delta,
		@AccessPoint _IJSONObject._IReader.Parameters parameters
	) {
		if (state.notIn(
			State.ARRAY_COMMA,
			State.OBJECT_COMMA
		)) throw newException(newExceptionParameters());
		// After a comma, an array expects another element and an object expects another key.
		this.state = target.isArray() ? State.ARRAY_VALUE : State.OBJECT_KEY;
		next();
		return 0;
	}

	protected int parseColon(
		// unused:
		@AccessPoint _IJSONObject target, int delta,
		@AccessPoint _IJSONObject._IReader.Parameters parameters
	) {
		if (state != State.OBJECT_COLON) throw newException(newExceptionParameters());
		this.state = State.OBJECT_VALUE;
		next();
		return 0;
	}

	protected int parseOpeningSquareBracket(
		// unused:
		@AccessPoint _IJSONObject target, int delta,
		_IJSONObject._IReader.Parameters parameters
	) {
		if (state.notIn(
			State.INITIAL,
			State.ARRAY_VALUE,
			State.OBJECT_VALUE
		)) throw newException(newExceptionParameters());
		this.state = State.ARRAY_VALUE;
		// ARRAY_VALUE lets the next token be either a first element or an immediate ']'.
		newSArray(parameters);
		next();
		return 2097152;
	}

	protected int parseClosingSquareBracket(
		_IJSONObject target, int delta,
		// unused:
		@AccessPoint _IJSONObject._IReader.Parameters parameters
	) {
		// In the first pass, the bracket is only validated, and 1 is returned without consuming
		// it. The IN_PROGRESS branch consumes it and sets state by the enclosing container through
		// computeCommaState.
		if (getPhase() == _IStringReader.Phase.IN_PROGRESS) {
			this.state = computeCommaState(target);
			next();
			return 0;
		}
		// ']' is accepted after an element (ARRAY_COMMA) or in ARRAY_VALUE only when
		// target.hasNoElements(), the empty-array case "[]".
		if (state != State.ARRAY_COMMA) {
			if (state != State.ARRAY_VALUE || !target.hasNoElements()) throw newException(newExceptionParameters());
		}
		setPhase(_IStringReader.Phase.IN_PROGRESS);
		return 1;
	}

	protected int parseOpeningCurlyBracket(
		// unused:
		@AccessPoint _IJSONObject target, int delta,
		_IJSONObject._IReader.Parameters parameters
	) {
		if (state.notIn(
			State.INITIAL,
			State.ARRAY_VALUE,
			State.OBJECT_VALUE
		)) throw newException(newExceptionParameters());
		// OBJECT_KEY lets the next token be either a key string or an immediate '}'.
		this.state = State.OBJECT_KEY;
		newSObject(parameters);
		next();
		return 2097152;
	}

	protected int parseClosingCurlyBracket(
		_IJSONObject target, int delta,
		// unused:
		@AccessPoint _IJSONObject._IReader.Parameters parameters
	) {
		if (getPhase() == _IStringReader.Phase.IN_PROGRESS) {
			this.state = computeCommaState(target);
			next();
			return 0;
		}
		// Same rule as for ']': '}' is accepted after a member, or in OBJECT_KEY only for an empty
		// object "{}".
		if (state != State.OBJECT_COMMA) {
			if (state != State.OBJECT_KEY || !target.hasNoElements()) throw newException(newExceptionParameters());
		}
		setPhase(_IStringReader.Phase.IN_PROGRESS);
		return 1;
	}

	protected int parseDefault(
		_IJSONObject target, int delta,
		_IJSONObject._IReader.Parameters parameters
	) {
		// Bare literals are accepted only where a value is expected: INITIAL, ARRAY_VALUE or
		// OBJECT_VALUE.
		if (state.in(
			State.ARRAY_COMMA,
			State.OBJECT_COMMA,
			State.OBJECT_KEY,
			State.OBJECT_COLON,
			State.FINAL
		)) throw newException(newExceptionParameters());
		StringBoundaryChecker boundaryChecker;
		// A null target means the token is the top-level value, so the root checker decides where
		// it ends.
		if (target == null) boundaryChecker = _IJSONObject.Signal.ROOT_BOUNDARY_CHECKER;
		else if (target.isArray()) boundaryChecker = _IJSONObject.Signal.ARRAY_BOUNDARY_CHECKER;
		else boundaryChecker = _IJSONObject.Signal.OBJECT_BOUNDARY_CHECKER;
		mark();
		while (hasNext() && !boundaryChecker.tryParse(this).isPresent()) {
			manager().append(next());
		}
		final String token = manager().toString();
		this.state = computeCommaState(target);
		// Checked in this order: integer, then decimal, then boolean, then null. Text matching
		// none of them, such as "tru", throws with the token as fragment at the mark.
		if (isInteger(token)) {
			newSInteger(token, parameters);
			return 2097152;
		}
		if (isDecimal(token)) {
			newSDecimal(token, parameters);
			return 2097152;
		}
		if (isBoolean(token)) {
			newSBoolean(token, parameters);
			return 2097152;
		}
		if (_IJSONObject.isNullString(token)) {
			newSEmpty(token, parameters);
			return 2097152;
		}
		throw newExceptionAtMark(newExceptionParameters().setFragment(token));
	}

	protected int parseComment(
		// unused:
		@AccessPoint _IJSONObject target, int delta,
		@AccessPoint _IJSONObject._IReader.Parameters parameters
	) {
		// Skips the matched "//" by delta, then consumes up to the newline, leaving the newline
		// unconsumed.
		seekBy(delta);
		while (hasNext() && !hasNextNewline()) {
			next();
		}
		return 0;
	}

	/**
	 * The next state follows the container that just received a value. For example, inside an
	 * array the result is ARRAY_COMMA, and with no container (null) it is FINAL.
	 */
	protected State computeCommaState(_IJSONObject target) {
		if (target == null) return State.FINAL;
		if (target.isArray()) return State.ARRAY_COMMA;
		return State.OBJECT_COMMA;
	}
}
