/*
 * Parses nginx-style configuration text into _INGINXObject values, one token at a time, through
 * handlers registered in tokenTable. parseDefault handles any other text. The first word of a
 * directive becomes a key through addKey, and later words become values through computeTarget. The
 * state field tracks whether a key, its first value or further values are being read. ';' ends a
 * directive, and '{' and '}' open and close a block while level counts nesting. separatorPresent
 * requires whitespace or punctuation between consecutive words or strings. The handlers that
 * create values return flag bits describing the value's position.
 */
package nut.java.portable.lib.common.outer.serialize.nginx;

import java.util.TreeMap;

import nut.java.portable.lib.common.core._Enum;
import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectReader;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.nginx._INGINXObject;
import nut.java.portable.lib.common.serialize.nginx._INGINXRoot;
import nut.java.portable.lib.common.text.TokenInstructions;
import nut.java.portable.lib.common.text._IStringReader;
import nut.java.portable.lib.common.text._ITokenInstruction;
import nut.java.portable.reflect.common.API;
import nut.java.portable.reflect.common.AccessPoint;

@API
public class NGINXReader
extends CommonSObjectReader< _INGINXObject, _INGINXObject, _INGINXRoot, _INGINXObject._IReader.Parameters > implements _INGINXObject._IReader {
	/**
	 * Position inside a directive: waiting for a key, right after the key, after one value, or
	 * after two or more values.
	 */
	@SuppressWarnings("serial")
	protected static class State extends _Enum implements _IStringReader._IState { public static final State

		BEFORE_DIRECTIVE_KEY = new State(),
		AFTER_DIRECTIVE_KEY = new State(),
		SIMPLE_DIRECTIVE_BODY = new State(),
		ARRAY_DIRECTIVE_BODY = new State()

	;}
	/**
	 * Starts true so the first word needs no leading space. Word and string handlers require it
	 * and clear it, and whitespace, ';', '{' and '}' set it. For example, "a""b" throws at the
	 * second string.
	 */
	private boolean separatorPresent = true;
	/**
	 * Block depth: '{' adds one and '}' subtracts one. hasExitState requires zero.
	 */
	private int level = 0;
	private String key;
	/**
	 * Key most recently handed out by popKey, available once more through popLastKey.
	 */
	private String lastKey;
	private State state = State.BEFORE_DIRECTIVE_KEY;
	private final TreeMap< _ITokenInstruction, _IStringReader._IAction< _INGINXObject, _INGINXObject._IReader.Parameters > > tokenTable;

	public NGINXReader(
		_INGINXRoot root,
		_IStringIterator iterator
	) {
		super(root, iterator);
		this.tokenTable = new TreeMap< >();
		tokenTable.put(TokenInstructions.ofCharacter('\t'), this::parseSpace);
		tokenTable.put(TokenInstructions.ofCharacter('\n'), this::parseNewline);
		tokenTable.put(TokenInstructions.ofCharacter('\f'),this::parseSpace);
		tokenTable.put(TokenInstructions.ofCharacter('\r'), this::parseNewline);
		tokenTable.put(TokenInstructions.ofCharacter(' '), this::parseSpace);
		tokenTable.put(TokenInstructions.ofCharacter('"'), this::parseString);
		tokenTable.put(TokenInstructions.ofCharacter('#'), this::parseComment);
		tokenTable.put(TokenInstructions.ofCharacter('\''), this::parseString);
		tokenTable.put(TokenInstructions.ofCharacter(';'), this::parseSemicolon);
		tokenTable.put(TokenInstructions.ofCharacter('{'), this::parseOpeningCurlyBracket);
		tokenTable.put(TokenInstructions.ofCharacter('}'), this::parseClosingCurlyBracket);
	}

	@Override
	public _IStringReader._IAction< _INGINXObject, _INGINXObject._IReader.Parameters > defaultAction() {
		return this::parseDefault;
	}

	@Override
	public TreeMap< _ITokenInstruction, _IStringReader._IAction< _INGINXObject, _INGINXObject._IReader.Parameters > > tokenTable() {
		return this.tokenTable;
	}

	@Override
	public _INGINXObject box(_INGINXObject target) {
		return target;
	}

	@Override
	public String popKey() {
		// The key is moved into lastKey rather than discarded, so popLastKey can return it once
		// more.
		this.lastKey = this.key;
		this.key = null;
		return this.lastKey;
	}

	@Override
	public String popLastKey() {
		String lastKey = this.lastKey;
		this.lastKey = null;
		return lastKey;
	}

	@Override
	public int addKey(String key) {
		this.key = key;
		this.state = State.AFTER_DIRECTIVE_KEY;
		return 1024;
	}

	@Override
	public boolean hasExitState() {
		// True only between directives at the outermost level.
		return state == State.BEFORE_DIRECTIVE_KEY && level == 0;
	}

	protected int parseSpace(
		// unused:
		@AccessPoint _INGINXObject target, int delta,
		@AccessPoint _INGINXObject._IReader.Parameters parameters
	) {
		markSeparatorAsDetected();
		next();
		return 0;
	}

	protected int parseNewline(
		// unused:
		@AccessPoint _INGINXObject target, int delta,
		// unused:
		@AccessPoint _INGINXObject._IReader.Parameters parameters
	) {
		markSeparatorAsDetected();
		nextNewline();
		return 0;
	}

	protected int parseComment(
		// unused:
		@AccessPoint _INGINXObject target, int delta,
		// unused:
		@AccessPoint _INGINXObject._IReader.Parameters parameters
	) {
		// Stops before the newline, so parseNewline still sees it and sets the separator flag.
		while (hasNext() && !hasNextNewline()) {
			next();
		}
		return 0;
	}

	protected int parseString(
		// unused:
		@AccessPoint _INGINXObject target, int delta,
		_INGINXObject._IReader.Parameters parameters
	) {
		throwIfSeparatorIsNotPresent();
		// Consumes the opening quote and remembers it, so only the same quote character closes the
		// string. For example, 'a"b' keeps the double quote.
		char terminatorCharacter = next();
		while (hasNext()) {
			if (_INGINXObject.Signal.ESCAPE_TRANSFORMER.tryUnescape(manager(), this).isPresent()) continue;
			if (peekNext() == terminatorCharacter) {
				next();
				// A quoted word in key position becomes the key. Otherwise it goes to
				// computeTarget with type value 5, where bare words use 0.
				if (isKey()) return addKey(manager().toString());
				else return computeTarget(manager().toString(), 5, parameters);
			}
			manager().append(next());
		}
		throw newException(newExceptionParameters().setUnexpectedEndOption());
	}

	protected int parseSemicolon(
		// unused:
		@AccessPoint _INGINXObject target, int delta,
		// unused:
		@AccessPoint _INGINXObject._IReader.Parameters parameters
	) {
		markSeparatorAsDetected();
		// A ';' with no directive is rejected, and one right after a key raises the
		// nginx.empty.directive option with that key.
		if (state == State.BEFORE_DIRECTIVE_KEY) throw newException(newExceptionParameters());
		if (state == State.AFTER_DIRECTIVE_KEY) throw newException(newExceptionParameters().setOption("nginx.empty.directive").setFragment(key));
		this.state = State.BEFORE_DIRECTIVE_KEY;
		next();
		return 0;
	}

	protected int parseOpeningCurlyBracket(
		// unused:
		@AccessPoint _INGINXObject target, int delta,
		_INGINXObject._IReader.Parameters parameters
	) {
		int flags = 2097152;
		markSeparatorAsDetected();
		newSObject(parameters);
		if (state == State.BEFORE_DIRECTIVE_KEY) throw newException(newExceptionParameters());
		// A block after the first value adds both bits, after two or more values only 0x800000,
		// and directly after the key none.
		if (state != State.AFTER_DIRECTIVE_KEY) {
			if (state == State.SIMPLE_DIRECTIVE_BODY) flags |= 0x400000;
			flags |= 0x800000;
		}
		// Inside the new block, the next word is a directive key.
		this.state = State.BEFORE_DIRECTIVE_KEY;
		this.level++;
		next();
		return flags;
	}

	protected int parseClosingCurlyBracket(
		// unused:
		@AccessPoint _INGINXObject target, int delta,
		// unused:
		@AccessPoint _INGINXObject._IReader.Parameters parameters
	) {
		markSeparatorAsDetected();
		// '}' is allowed only between directives, so "a b }" without ';' throws.
		if (state != State.BEFORE_DIRECTIVE_KEY) throw newException(newExceptionParameters());
		this.level--;
		next();
		return 1;
	}

	protected int parseDefault(
		// unused:
		@AccessPoint _INGINXObject target, int delta,
		_INGINXObject._IReader.Parameters parameters
	) {
		throwIfSeparatorIsNotPresent();
		while (hasNext() && !_INGINXObject.Signal.BOUNDARY_CHECKER.tryParse(this).isPresent()) {
			manager().append(next());
		}
		if (isKey()) {
			return addKey(manager().toString());
		}
		return computeTarget(manager().toString(), 0, parameters);
	}

	protected boolean isKey() {
		// A word read at the very end of input is not treated as a key, even between directives.
		if (state == State.BEFORE_DIRECTIVE_KEY) return hasNext();
		return false;
	}

	protected int computeTarget(String token, int typeValue, _INGINXObject._IReader.Parameters parameters) {
		int flags = 2097152;
		// A type value passing isStringType forces a string. Otherwise the order is integer,
		// decimal, boolean, null, and then string as the fallback.
		if (_ISObject.isStringType(typeValue)) newSString(token, parameters);
		else if (isInteger(token)) newSInteger(token, parameters);
		else if (isDecimal(token)) newSDecimal(token, parameters);
		else if (isBoolean(token)) newSBoolean(token, parameters);
		else if (_INGINXObject.isNullString(token)) newSEmpty(token, parameters);
		else newSString(token, parameters);
		// For "listen 80 default;", 80 moves to SIMPLE_DIRECTIVE_BODY with no extra bits.
		// "default" moves to ARRAY_DIRECTIVE_BODY and adds 0x400000 and 0x800000, and any further
		// value adds only 0x800000.
		if (state == State.AFTER_DIRECTIVE_KEY) this.state = State.SIMPLE_DIRECTIVE_BODY;
		else {
			if (state == State.SIMPLE_DIRECTIVE_BODY) {
				this.state = State.ARRAY_DIRECTIVE_BODY;
				flags |= 0x400000;
			}
			flags |= 0x800000;
		}
		return flags;

	}

	/**
	 * Consumes the separator, so the next word or string needs a new one first.
	 */
	protected void throwIfSeparatorIsNotPresent() {
		if (!separatorPresent) throw newException(newExceptionParameters());
		separatorPresent = false;
	}

	protected void markSeparatorAsDetected() {
		separatorPresent = true;
	}
}
