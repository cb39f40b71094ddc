/*
 * Reads TOML text into _ITOMLObject trees as a character-driven state machine. The constructor
 * maps each punctuation character to a handler in tokenTable, and every other character goes to
 * parseDefault, which collects a bare key or value. The handlers share four things: state
 * (position in a header, table body or inline array/object), keyState (progress through a dotted
 * key), the Comma tracker and the TOMLKeys path, and each returns an integer signal to the
 * inherited reader. When a '[' or a bare word is ambiguous, isInlineArray and isComplexObject
 * parse ahead, then reset and set the phase to FAILED, so the token is read again under the
 * decided state.
 */
package nut.java.portable.lib.common.outer.serialize.toml;

import java.util.TreeMap;

import nut.java.portable.lib.common.core._Enum;
import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.handler._HandlerString;
import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectReader;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.toml.TOMLKey;
import nut.java.portable.lib.common.serialize.toml.TOMLKeys;
import nut.java.portable.lib.common.serialize.toml._ITOMLObject;
import nut.java.portable.lib.common.serialize.toml._ITOMLRoot;
import nut.java.portable.lib.common.text.NutParseException;
import nut.java.portable.lib.common.text.StringBoundaryChecker;
import nut.java.portable.lib.common.text.StringEscapeTransformer;
import nut.java.portable.lib.common.text.TokenInstructions;
import nut.java.portable.lib.common.text._IStringReader;
import nut.java.portable.lib.common.text._ITokenInstruction;
import nut.java.portable.lib.common.util.regex.Pattern;
import nut.java.portable.reflect.common.API;
import nut.java.portable.reflect.common.AccessPoint;

@API
public class TOMLReader extends CommonSObjectReader<_ITOMLObject, _ITOMLObject, _ITOMLRoot, _ITOMLObject._IReader.Parameters> implements _ITOMLObject._IReader {
  /**
   * Number of upcoming '.', '=', ']' or '}' tokens that return signal 1 without being consumed. It
   * is set from the count that TOMLKeys.replace or add returns, spent by tryExit, and zeroed by
   * reset.
   */
  private int exitIndex;
  /**
   * Grammar position that isKey and every bracket handler consult. reset does not touch it, so the
   * look-ahead methods restore it themselves in their finally blocks.
   */
  private TOMLReader.State state;
  /**
   * INITIAL before a key, BARE after a key segment, SUBSEQUENT after a dot. Two segments in a row
   * are rejected in computeKey, and BARE or SUBSEQUENT at end of input fails throwIfIllegalState.
   */
  private TOMLKey.State keyState;
  /**
   * Enforces commas between inline elements and keys. Its index counts the commas parseComma
   * accepted, which isInlineArray uses as evidence of an array.
   */
  private final TOMLReader.Comma comma;
  /**
   * Current dotted key path, with an index and a nesting level. Key segments replace or extend it,
   * and the bracket handlers raise and lower its level.
   */
  private final TOMLKeys keys;
  /**
   * Handler for each special character, returned by tokenTable(). Characters absent from it fall
   * to defaultAction().
   */
  private final TreeMap<_ITokenInstruction, _IStringReader._IAction<_ITOMLObject, _ITOMLObject._IReader.Parameters>> tokenTable;

  public TOMLReader(_ITOMLRoot root, _IStringIterator iterator) {
    super(root, iterator);
    this.keyState = TOMLKey.State.INITIAL;
    this.state = TOMLReader.State.INITIAL;
    this.exitIndex = 0;
    this.comma = new TOMLReader.Comma();
    this.keys = new TOMLKeys();
    this.tokenTable = new TreeMap<>();
    // Both newline characters share one handler. Both quote characters share parseString, which
    // picks basic or literal escaping from the delimiter.
    this.tokenTable.put(TokenInstructions.ofCharacter('\n'), this::parseNewline);
    this.tokenTable.put(TokenInstructions.ofCharacter('\r'), this::parseNewline);
    this.tokenTable.put(TokenInstructions.ofCharacter('"'), this::parseString);
    this.tokenTable.put(TokenInstructions.ofCharacter('#'), this::parseComment);
    this.tokenTable.put(TokenInstructions.ofCharacter('\''), this::parseString);
    this.tokenTable.put(TokenInstructions.ofCharacter(','), this::parseComma);
    this.tokenTable.put(TokenInstructions.ofCharacter('.'), this::parseDot);
    this.tokenTable.put(TokenInstructions.ofCharacter('='), this::parseEqual);
    this.tokenTable.put(TokenInstructions.ofCharacter('['), this::parseOpeningSquareBracket);
    this.tokenTable.put(TokenInstructions.ofCharacter(']'), this::parseClosingSquareBracket);
    this.tokenTable.put(TokenInstructions.ofCharacter('{'), this::parseOpeningCurlyBracket);
    this.tokenTable.put(TokenInstructions.ofCharacter('}'), this::parseClosingCurlyBracket);
  }

  /**
   * Moves the mark only while a key is being read in a header or key state and no key segment has
   * ended yet, so later newExceptionAtMark errors refer to the key start. Values read by
   * parseString or parseDefault leave the previous mark in place.
   */
  public void mark() {
    if (this.keyState.in(TOMLKey.State.INITIAL, TOMLKey.State.BARE) && this.state.in(TOMLReader.State.TABLE_HEADER, TOMLReader.State.ARRAY_HEADER, TOMLReader.State.TABLE_BODY_KEY, TOMLReader.State.INLINE_OBJECT_KEY)) {
      super.mark();
    }

  }

  /**
   * At end of input, rejects an unfinished header, value, inline structure or dotted key.
   */
  public void onComplete(_ITOMLObject finalTarget, _ITOMLObject._IReader.Parameters parameters) {
    this.throwIfIllegalState();
  }

  /**
   * Newline is deliberately not ignored, because parseNewline uses it to end a body line.
   */
  public String ignoredTokens() {
    return "\t\f ";
  }

  public _IStringReader._IAction<_ITOMLObject, _ITOMLObject._IReader.Parameters> defaultAction() {
    return this::parseDefault;
  }

  public TreeMap<_ITokenInstruction, _IStringReader._IAction<_ITOMLObject, _ITOMLObject._IReader.Parameters>> tokenTable() {
    return this.tokenTable;
  }

  public _ITOMLObject box(_ITOMLObject actualTarget) {
    return actualTarget;
  }

  /**
   * Clears key and comma tracking after the inherited reset. state is not changed here, which is
   * why isInlineArray and isComplexObject assign it in their finally blocks.
   */
  public void reset() {
    super.reset();
    this.exitIndex = 0;
    this.keyState = TOMLKey.State.INITIAL;
    this.comma.reset();
    this.keys.clear();
  }

  /**
   * Wraps the next key segment; firstKeyCoordinator instead starts from the segment found at
   * computeIndex(0).
   */
  public TOMLKey.Coordinator nextKeyCoordinator() {
    return new TOMLKey.Coordinator(this.keys.next());
  }

  public TOMLKey.Coordinator firstKeyCoordinator() {
    return new TOMLKey.Coordinator(this.keys.find(this.keys.computeIndex(0)));
  }

  public boolean hasRemainingKey() {
    return this.keys.hasRemaining();
  }

  /**
   * Level changes pair with brackets. '[' of an inline array and '{' raise it, and their closers
   * lower it. A header '[' lowers it, and the header's closing ']' raises it again.
   */
  public void increaseLevel() {
    this.keys.increaseLevel();
  }

  public void decreaseLevel() {
    this.keys.decreaseLevel();
  }

  /**
   * Each newS* override builds through the inherited factory, then tags the result with the
   * inline-syntax flag from the parameters.
   */
  public _ITOMLObject newSEmpty(String fragment, _ITOMLObject._IReader.Parameters parameters) {
    return super.newSEmpty(fragment, parameters).setInlineSyntax(parameters.isInlineSyntax());
  }

  public _ITOMLObject newSBoolean(String fragment, _ITOMLObject._IReader.Parameters parameters) {
    return super.newSBoolean(fragment, parameters).setInlineSyntax(parameters.isInlineSyntax());
  }

  public _ITOMLObject newSInteger(String fragment, _ITOMLObject._IReader.Parameters parameters) {
    return super.newSInteger(fragment, parameters).setInlineSyntax(parameters.isInlineSyntax());
  }

  public _ITOMLObject newSDecimal(String fragment, _ITOMLObject._IReader.Parameters parameters) {
    return super.newSDecimal(fragment, parameters).setInlineSyntax(parameters.isInlineSyntax());
  }

  public _ITOMLObject newSString(String fragment, _ITOMLObject._IReader.Parameters parameters) {
    return super.newSString(fragment, parameters).setInlineSyntax(parameters.isInlineSyntax());
  }

  public _ITOMLObject newSData(String fragment, _ITOMLObject._IReader.Parameters parameters) {
    return super.newSData(fragment, parameters).setInlineSyntax(parameters.isInlineSyntax());
  }

  public _ITOMLObject newSArray(_ITOMLObject._IReader.Parameters parameters) {
    return super.newSArray(parameters).setInlineSyntax(parameters.isInlineSyntax());
  }

  public _ITOMLObject newSObject(_ITOMLObject._IReader.Parameters parameters) {
    return super.newSObject(parameters).setInlineSyntax(parameters.isInlineSyntax());
  }

  public void throwIfIllegalState() {
    // The listed states all have an opened construct still waiting for its closer or value.
    // INITIAL, SIMPLE_OBJECT and TABLE_BODY_KEY are legal places for input to end, as long as
    // keyState is INITIAL.
    if (this.state.in(TOMLReader.State.TABLE_HEADER, TOMLReader.State.ARRAY_HEADER, TOMLReader.State.TABLE_BODY_VALUE, TOMLReader.State.INLINE_ARRAY, TOMLReader.State.INLINE_OBJECT_KEY, TOMLReader.State.INLINE_OBJECT_VALUE) || this.keyState.in(TOMLKey.State.BARE, TOMLKey.State.SUBSEQUENT)) {
      throw this.newException(this.newExceptionParameters().setUnexpectedEndOption());
    }
  }

  public NutParseException.Parameters newDuplicatedKeyExceptionParameters() {
    return this.newKeysExceptionParameters().setOption("duplicated.key");
  }

  /**
   * Key-related errors carry the current dotted path, as text, in their fragment.
   */
  public NutParseException.Parameters newKeysExceptionParameters() {
    return this.newExceptionParameters().setFragment(_HandlerObject.toString(this.keys));
  }

  /**
   * A newline may not end a header or a table value. Elsewhere it is consumed. Inside inline
   * syntax it is simply skipped, so inline structures can span lines. In a table body it starts a
   * fresh line: a key is expected, the comma tracker is forced to DELIMITED_KEY without counting,
   * and the key index rewinds.
   */
  protected int parseNewline(@AccessPoint _ITOMLObject target, int delta, _ITOMLObject._IReader.Parameters parameters) {
    if (this.state.in(TOMLReader.State.TABLE_HEADER, TOMLReader.State.ARRAY_HEADER)) {
      throw this.newExceptionAtMark(this.newKeysExceptionParameters().setOption("toml.invalid.table.header"));
    } else if (this.state == TOMLReader.State.TABLE_BODY_VALUE) {
      throw this.newExceptionAtMark(this.newKeysExceptionParameters().setOption("toml.invalid.table.value"));
    } else {
      this.nextNewline();
      if (parameters.isInlineSyntax()) {
        return 0;
      } else {
        this.state = TOMLReader.State.TABLE_BODY_KEY;
        this.comma.delimitKey(true, 0);
        this.keys.resetIndex();
        return 0;
      }
    }
  }

  protected int parseString(_ITOMLObject target, int delta, _ITOMLObject._IReader.Parameters parameters) {
    // Peeks three characters before consuming, so that a triple quote selects the multiline path.
    // Example: for 'abc' the peek is "'ab", so parseSimpleString runs with delimiter '\''. The
    // comma check and mark happen at the opening quote.
    String delimiter = this.peekString(3);
    this.throwIfMissingComma(target, parameters);
    this.mark();
    this.next();
    if (!_HandlerObject.equals(delimiter, "\"\"\"") && !_HandlerObject.equals(delimiter, "'''")) {
      return this.parseSimpleString(_HandlerString.charAt(delimiter, 0), target, delta, parameters);
    } else {
      // The first quote was consumed above; these two skip the rest of the triple delimiter.
      this.next();
      this.next();
      return this.parseMultilineString(delimiter, target, delta, parameters);
    }
  }

  protected int parseComment(@AccessPoint _ITOMLObject target, int delta, @AccessPoint _ITOMLObject._IReader.Parameters parameters) {
    // Stops before the newline rather than consuming it, so parseNewline still ends the body line
    // after a comment.
    while(true) {
      if (this.hasNext() && !this.hasNextNewline()) {
        this.next();
        continue;
      }

      return 0;
    }
  }

  protected int parseComma(_ITOMLObject target, int delta, _ITOMLObject._IReader.Parameters parameters) {
    // A comma is allowed only outside headers and only once the previous key is complete. It
    // switches state back to the enclosing container's key or element state and rewinds the key
    // index.
    if (!this.state.in(TOMLReader.State.TABLE_HEADER, TOMLReader.State.ARRAY_HEADER) && this.keyState == TOMLKey.State.INITIAL) {
      this.state = this.computeKeyState(target, parameters);
      // delimitKey(false, 1) refuses a comma when the last thing seen was already a comma, so ",,"
      // fails; otherwise the comma is counted.
      if (!this.comma.delimitKey(false, 1)) {
        throw this.newException(this.newExceptionParameters());
      } else {
        this.keys.resetIndex();
        this.next();
        return 0;
      }
    } else {
      throw this.newException(this.newExceptionParameters());
    }
  }

  /**
   * A dot owed to exitIndex returns 1 unconsumed. A dot before any key segment is an error.
   * Otherwise keyState becomes SUBSEQUENT, so computeKey appends the next segment instead of
   * replacing the path.
   */
  protected int parseDot(_ITOMLObject target, int delta, _ITOMLObject._IReader.Parameters parameters) {
    this.throwIfMissingComma(target, parameters);
    if (this.tryExit()) {
      return 1;
    } else if (this.keyState == TOMLKey.State.INITIAL) {
      throw this.newException(this.newExceptionParameters());
    } else {
      this.keyState = TOMLKey.State.SUBSEQUENT;
      this.next();
      return 0;
    }
  }

  protected int parseEqual(_ITOMLObject target, int delta, _ITOMLObject._IReader.Parameters parameters) {
    this.throwIfMissingComma(target, parameters);
    if (this.tryExit()) {
      return 1;
    } else if (this.keyState == TOMLKey.State.INITIAL) {
      throw this.newException(this.newExceptionParameters());
    } else if (target != null && this.keys.remaining() <= 1) {
      this.state = this.computeValueState(parameters);
      this.keyState = TOMLKey.State.INITIAL;
      this.next();
      return 0;
    } else {
      this.newSObject(parameters);
      return 2097152;
    }
  }

  protected int parseOpeningSquareBracket(_ITOMLObject target, int delta, _ITOMLObject._IReader.Parameters parameters) {
    // The value branch handles '[' where a value is expected, and in INITIAL state it asks
    // isInlineArray to parse ahead.
    if (this.state.in(TOMLReader.State.TABLE_BODY_VALUE, TOMLReader.State.INLINE_OBJECT_VALUE, TOMLReader.State.INLINE_ARRAY) || this.state == TOMLReader.State.INITIAL && this.isInlineArray(target, parameters)) {
      // The look-ahead leaves phase FAILED. This pass turns it into READY and returns without
      // consuming, so the '[' is dispatched again under the state that the look-ahead restored.
      if (this.getPhase() == _IStringReader.Phase.FAILED) {
        this.setPhase(_IStringReader.Phase.READY);
        return 0;
      }

      // From READY, a new inline array is created and the signal returned with the '[' still
      // unconsumed, for the IN_PROGRESS pass below.
      if (this.getPhase() == _IStringReader.Phase.READY) {
        this.setPhase(_IStringReader.Phase.IN_PROGRESS);
        this.newSArray(parameters).setInlineSyntax(true);
        return 2097152;
      }

      // The comma check treats the array as an element of its container. The tracker is then
      // forced to DELIMITED_KEY without counting, so the first element needs no comma.
      this.state = TOMLReader.State.INLINE_ARRAY;
      this.throwIfMissingComma(target, parameters);
      this.comma.delimitKey(true, 0);
      this.increaseLevel();
    } else if (this.state.in(TOMLReader.State.INITIAL, TOMLReader.State.TABLE_BODY_KEY)) {
      // A '[' where a key is expected opens a table header.
      this.state = TOMLReader.State.TABLE_HEADER;
      this.decreaseLevel();
    } else {
      // Covers every state not handled above, including TABLE_HEADER when the second '[' of
      // [[name]] arrives.
      this.state = TOMLReader.State.ARRAY_HEADER;
    }

    this.next();
    return 0;
  }

  protected int parseClosingSquareBracket(_ITOMLObject target, int delta, _ITOMLObject._IReader.Parameters parameters) {
    // Closes an inline array or a header. A ']' in a body or inline-object key or value state is
    // an error.
    if (this.tryExit()) {
      return 1;
    } else if (this.state.in(TOMLReader.State.TABLE_BODY_KEY, TOMLReader.State.TABLE_BODY_VALUE, TOMLReader.State.INLINE_OBJECT_KEY, TOMLReader.State.INLINE_OBJECT_VALUE)) {
      throw this.newException(this.newExceptionParameters());
    } else if (this.getPhase() != _IStringReader.Phase.COMPLETED) {
      // Inside inline syntax this ']' ends the array: the level drops, the phase becomes
      // COMPLETED, and 1 is returned with the bracket still unconsumed.
      if (parameters.isInlineSyntax()) {
        this.decreaseLevel();
        this.setPhase(_IStringReader.Phase.COMPLETED);
        return 1;
      } else if (target != null && this.keys.remaining() <= 1) {
        // [[name]]: an intermediate array is created while key segments remain. On the final
        // segment in READY phase, a new table is appended, but a key already bound to a table is a
        // duplicate. next() consumes one ']' here; the other is consumed below once the phase is
        // IN_PROGRESS.
        if (this.state == TOMLReader.State.ARRAY_HEADER) {
          if (this.keys.hasRemaining()) {
            this.newSArray(parameters);
            return 2097152;
          }

          if (this.getPhase() == _IStringReader.Phase.READY) {
            if (target.isObject()) {
              throw this.newExceptionAtMark(this.newDuplicatedKeyExceptionParameters());
            }

            this.newSObject(parameters);
            this.next();
            this.setPhase(_IStringReader.Phase.IN_PROGRESS);
            return 2097152;
          }
        } else {
          // [name]: intermediate tables are created while segments remain, and a final key already
          // bound to an array is a duplicate.
          if (this.keys.hasRemaining()) {
            this.newSObject(parameters);
            return 2097152;
          }

          if (target.isArray()) {
            throw this.newExceptionAtMark(this.newDuplicatedKeyExceptionParameters());
          }
        }

        // Header finished: the level lowered at '[' is restored. Body keys are expected next, with
        // the comma tracker set to NON_DELIMITED.
        this.increaseLevel();
        this.setPhase(_IStringReader.Phase.COMPLETED);
        this.state = this.computeKeyState(target, parameters);
        this.keyState = TOMLKey.State.INITIAL;
        this.comma.nonDelimit();
        this.next();
        return 0;
      } else {
        // No target yet, or more than one segment left: an object is created and the signal
        // returned, with the bracket still unconsumed.
        this.newSObject(parameters);
        return 2097152;
      }
    } else {
      // Phase is already COMPLETED, so this is the closing bracket of a finished inline array. It
      // is consumed, and reading returns to the container's key or element state.
      this.state = this.computeKeyState(target, parameters);
      this.keyState = TOMLKey.State.INITIAL;
      this.comma.nonDelimit();
      this.next();
      return 0;
    }
  }

  protected int parseOpeningCurlyBracket(_ITOMLObject target, int delta, _ITOMLObject._IReader.Parameters parameters) {
    // The first pass in any phase but IN_PROGRESS creates the inline object and returns the signal
    // without consuming '{'. The IN_PROGRESS pass consumes it, raises the level, checks the comma
    // and expects a key.
    if (this.getPhase() == _IStringReader.Phase.IN_PROGRESS) {
      this.increaseLevel();
      this.next();
      this.throwIfMissingComma(target, parameters);
      this.comma.delimitKey(true, 0);
      this.state = TOMLReader.State.INLINE_OBJECT_KEY;
      return 0;
    } else {
      this.setPhase(_IStringReader.Phase.IN_PROGRESS);
      this.newSObject(parameters).setInlineSyntax(true);
      return 2097152;
    }
  }

  protected int parseClosingCurlyBracket(_ITOMLObject target, int delta, _ITOMLObject._IReader.Parameters parameters) {
    // A '}' owed to exitIndex returns 1, and outside an inline object key or value state it is an
    // error.
    if (this.tryExit()) {
      return 1;
    } else if (this.state.notIn(TOMLReader.State.INLINE_OBJECT_KEY, TOMLReader.State.INLINE_OBJECT_VALUE)) {
      throw this.newException(this.newExceptionParameters());
    } else if (this.getPhase() == _IStringReader.Phase.IN_PROGRESS) {
      this.setPhase(_IStringReader.Phase.COMPLETED);
      return 1;
    } else if (this.getPhase() == _IStringReader.Phase.COMPLETED) {
      this.state = this.computeKeyState(target, parameters);
      this.comma.nonDelimit();
      this.next();
      return 0;
    } else {
      // Any other phase: exitIndex takes the count returned by replacing the path with empty
      // parameters, so that many following closers return 1 through tryExit. The level drops and
      // the phase becomes IN_PROGRESS.
      this.exitIndex = this.keys.replace((new TOMLKeys.ReplaceParameters()));
      this.decreaseLevel();
      this.setPhase(_IStringReader.Phase.IN_PROGRESS);
      return 0;
    }
  }

  protected int parseDefault(_ITOMLObject target, int delta, _ITOMLObject._IReader.Parameters parameters) {
    // Collects characters until the boundary checker matches, using the key checker when a key is
    // expected. The text goes to computeKey with Pattern.DOT, or to computeValue with type 0 so
    // that its kind is inferred.
    this.throwIfMissingComma(target, parameters);
    this.mark();
    StringBoundaryChecker checker;
    if (this.isKey(parameters)) {
      checker = _ITOMLObject.Signal.KEY_BOUNDARY_CHECKER;
    } else {
      checker = _ITOMLObject.Signal.DEFAULT_BOUNDARY_CHECKER;
    }

    while(this.hasNext() && !checker.tryParse(this).isPresent()) {
      this.manager().append(this.next());
    }

    // isKey is called a second time here. If the first call ran the look-ahead, state is now
    // TABLE_BODY_KEY or SIMPLE_OBJECT, which isKey answers directly without parsing ahead again.
    return this.isKey(parameters) ? this.computeKey(this.manager().toString(), Pattern.DOT) : this.computeValue(this.manager().toString(), target, 0, parameters);
  }

  /**
   * Spends one pending exit; callers then return 1 without consuming the token. Example: with
   * exitIndex 2, the next two closers return 1 and the third is handled normally.
   */
  protected boolean tryExit() {
    if (this.exitIndex > 0) {
      --this.exitIndex;
      return true;
    } else {
      return false;
    }
  }

  protected TOMLReader.State computeKeyState(_ITOMLObject target, _ITOMLObject._IReader.Parameters parameters) {
    // In inline syntax, target must be non-null: an object expects keys next, an array expects
    // elements. Outside it, SIMPLE_OBJECT stays once chosen, and otherwise the body expects keys.
    if (parameters.isInlineSyntax()) {
      return target.isObject() ? TOMLReader.State.INLINE_OBJECT_KEY : TOMLReader.State.INLINE_ARRAY;
    } else {
      return this.state == TOMLReader.State.SIMPLE_OBJECT ? this.state : TOMLReader.State.TABLE_BODY_KEY;
    }
  }

  protected TOMLReader.State computeValueState(_ITOMLObject._IReader.Parameters parameters) {
    return parameters.isInlineSyntax() ? TOMLReader.State.INLINE_OBJECT_VALUE : TOMLReader.State.TABLE_BODY_VALUE;
  }

  /**
   * keyState BARE means two segments with no dot between them, which is an invalid key. Example
   * "a.b": "a" replaces the path from INITIAL, the dot sets SUBSEQUENT, and "b" is added. Both
   * paths set exitIndex and return 1024.
   */
  protected int computeKey(String key, Pattern pattern) {
    if (this.keyState == TOMLKey.State.BARE) {
      throw this.newExceptionAtMark(this.newExceptionParameters().setOption("toml.invalid.key").setFragment(key));
    } else {
      if (this.keyState == TOMLKey.State.INITIAL) {
        this.exitIndex = this.keys.replace((new TOMLKeys.ReplaceParameters()).setKey(key).setPattern(pattern));
      } else {
        this.exitIndex = this.keys.add(key, pattern);
      }

      this.keyState = TOMLKey.State.BARE;
      return 1024;
    }
  }

  protected int computeValue(String value, _ITOMLObject target, int typeValue, _ITOMLObject._IReader.Parameters parameters) {
    // During the FAILED phase nothing is built, so the text read after a look-ahead creates no
    // value.
    if (this.getPhase() == _IStringReader.Phase.FAILED) {
      return 0;
    } else {
      // The string parsers pass 5. Otherwise the text is tried as integer, then decimal, boolean
      // and the null form, and anything left becomes a string whose value is set to the raw text.
      if (_ISObject.isStringType(typeValue)) {
        this.newSString(value, parameters);
      } else if (isInteger(value)) {
        this.newSInteger(value, parameters);
      } else if (isDecimal(value)) {
        this.newSDecimal(value, parameters);
      } else if (isBoolean(value)) {
        this.newSBoolean(value, parameters);
      } else if (_ITOMLObject.isNullString(value)) {
        this.newSEmpty(value, parameters);
      } else {
        this.newSString(value, parameters).setString(value);
      }

      // After a value, the reader expects the container's next key or element.
      this.state = this.computeKeyState(target, parameters);
      return 2097152;
    }
  }

  protected int parseSimpleString(char delimiter, _ITOMLObject target, @AccessPoint int delta, _ITOMLObject._IReader.Parameters parameters) {
    // '"' uses the basic escape transformer and '\'' the literal one. At each step the transformer
    // may first consume an escape into the buffer, so an escaped quote never ends the string.
    StringEscapeTransformer transformer = delimiter == '"' ? _ITOMLObject.Signal.DEFAULT_ESCAPE_TRANSFORMER : _ITOMLObject.Signal.LITERAL_ESCAPE_TRANSFORMER;

    while(this.hasNext()) {
      if (transformer.tryUnescape(this.manager(), this).isPresent()) {
        continue;
      }

      // The closing quote ends the string. A key is passed with a null pattern, unlike
      // parseDefault's Pattern.DOT; otherwise the text becomes a string value.
      if (this.peekNext() == delimiter) {
        this.next();
        if (this.isKey(parameters)) {
          return this.computeKey(this.manager().toString(), null);
        }

        return this.computeValue(this.manager().toString(), target, 5, parameters);
      }

      this.manager().append(this.next());
    }

    throw this.newException(this.newExceptionParameters().setUnexpectedEndOption());
  }

  protected int parseMultilineString(String delimiter, _ITOMLObject target, @AccessPoint int delta, _ITOMLObject._IReader.Parameters parameters) {
    // startingOffset is just after the opening triple delimiter. Multiline strings always become
    // values, never keys.
    int startingOffset = this.offset();
    StringEscapeTransformer transformer = _HandlerString.charAt(delimiter, 0) == '"' ? _ITOMLObject.Signal.MULTILINE_ESCAPE_TRANSFORMER : _ITOMLObject.Signal.LITERAL_ESCAPE_TRANSFORMER;
    // A newline right after the opening delimiter is dropped. Later newlines are kept as the text
    // nextNewline returns.
    if (this.hasNextNewline()) {
      this.nextNewline();
    }

    while(this.hasNext()) {
      if (transformer.tryUnescape(this.manager(), this).isPresent()) {
        continue;
      }

      if (this.hasNextNewline()) {
        this.manager().append(this.nextNewline());
      } else {
        // Three characters equal to the opening delimiter close the string, and seekBy(3) moves
        // past them.
        if (_HandlerObject.equals(this.peekString(3), delimiter)) {
          this.seekBy(3);
          return this.computeValue(this.manager().toString(), target, 5, parameters);
        }

        this.manager().append(this.next());
      }
    }

    // On end of input the position rewinds to the string start before the error is raised, with
    // the collected text as its fragment.
    this.seek(startingOffset);
    throw this.newException(this.newExceptionParameters().setFragment(this.manager().toString()));
  }

  /**
   * Applies only to inline syntax. In an array, an element arriving while the tracker is
   * NON_DELIMITED is an error, and each element sets NON_DELIMITED. In an object, the key sets
   * DELIMITED_VALUE so its '=' and value may follow, and the value sets NON_DELIMITED. Example {a
   * = 1 b = 2}: after 1 the tracker is NON_DELIMITED, so b throws.
   */
  protected void throwIfMissingComma(_ITOMLObject target, _ITOMLObject._IReader.Parameters parameters) {
    if (parameters.isInlineSyntax()) {
      if (target.isArray()) {
        if (this.comma.hasState(TOMLReader.Comma.State.NON_DELIMITED)) {
          throw this.newException(this.newExceptionParameters());
        }

        this.comma.nonDelimit();
      } else if (this.comma.hasState(TOMLReader.Comma.State.NON_DELIMITED)) {
        throw this.newException(this.newExceptionParameters());
      } else if (this.state == TOMLReader.State.INLINE_OBJECT_KEY) {
        this.comma.delimitValue();
      } else {
        this.comma.nonDelimit();
      }
    }

  }

  // Parses ahead to decide whether '[' opens an inline array; the reader is reset afterwards.
  protected boolean isInlineArray(_ITOMLObject target, _ITOMLObject._IReader.Parameters parameters) {
    // Returns true when the speculative read accepted a comma or produced an empty array, as in
    // [1, 2] or []. A single element without a comma, or any exception, returns false, and the
    // caller then treats the '[' as a table header. The finally block always restores state,
    // resets, skips ignored characters and sets FAILED.
    TOMLReader.State restoredState = TOMLReader.State.INITIAL;

    try {
      this.state = TOMLReader.State.INLINE_ARRAY;
      this.parseOpeningSquareBracket(target, 1, parameters);
      target = this.peekLastTarget();
      target.readFrom(this, parameters);
      if (this.comma.exists() || target.hasNoElements()) {
        restoredState = TOMLReader.State.INLINE_ARRAY;
        return true;
      }

      return false;
    } catch (Exception e) {
      return false;
    } finally {
      this.state = restoredState;
      this.reset();
      this.skipIgnoredTokens();
      this.setPhase(_IStringReader.Phase.FAILED);
    }
  }

  // Parses ahead to decide whether a key starts a table body or a simple object; the reader is reset afterwards.
  protected boolean isComplexObject(_ITOMLObject._IReader.Parameters parameters) {
    // Parses with a null target in TABLE_BODY_KEY state until a step's signal contains 2097152,
    // which answers true. Running out of input first answers false and restores SIMPLE_OBJECT; an
    // exception answers false and leaves TABLE_BODY_KEY.
    TOMLReader.State restoredState = TOMLReader.State.TABLE_BODY_KEY;

    try {
      this.state = TOMLReader.State.TABLE_BODY_KEY;
      int signal;
      do {
        if (!this.hasNext()) {
          restoredState = TOMLReader.State.SIMPLE_OBJECT;
          return false;
        }

        signal = this.parse(null, parameters);
      } while (!containsSignal(signal, 2097152));

      return true;
    } catch (Exception e) {
      return false;
    } finally {
      this.state = restoredState;
      this.reset();
      this.skipIgnoredTokens();
      this.setPhase(_IStringReader.Phase.FAILED);
    }
  }

  /**
   * Headers and key states expect keys, while array and value states expect values. Only INITIAL
   * reaches the look-ahead in isComplexObject.
   */
  protected boolean isKey(_ITOMLObject._IReader.Parameters parameters) {
    if (this.state.in(TOMLReader.State.ARRAY_HEADER, TOMLReader.State.TABLE_HEADER)) {
      return true;
    } else if (this.state.in(TOMLReader.State.TABLE_BODY_KEY, TOMLReader.State.INLINE_OBJECT_KEY)) {
      return true;
    } else if (this.state.in(TOMLReader.State.INLINE_ARRAY, TOMLReader.State.SIMPLE_OBJECT)) {
      return false;
    } else if (this.state.in(TOMLReader.State.TABLE_BODY_VALUE, TOMLReader.State.INLINE_OBJECT_VALUE)) {
      return false;
    } else {
      return this.isComplexObject(parameters);
    }
  }

  /**
   * state records what the last separator or token allows next. index counts commas accepted since
   * the last reset, and only exists() reads it.
   */
  protected static class Comma extends _Object {
    public int index = 0;
    public TOMLReader.Comma.State state;

    public Comma() {
      this.state = TOMLReader.Comma.State.INITIAL;
    }

    public void reset() {
      this.index = 0;
      this.state = TOMLReader.Comma.State.INITIAL;
    }

    /**
     * force=true always succeeds and is used at the start of a line or container. force=false
     * refuses a second consecutive comma. Example: after one comma the state is DELIMITED_KEY and
     * index is 1, so another comma with no element between returns false.
     */
    public boolean delimitKey(boolean force, int increment) {
      if (this.state == TOMLReader.Comma.State.DELIMITED_KEY && !force) {
        return false;
      } else {
        this.state = TOMLReader.Comma.State.DELIMITED_KEY;
        this.index += increment;
        return true;
      }
    }

    public void delimitValue() {
      this.state = TOMLReader.Comma.State.DELIMITED_VALUE;
    }

    public void nonDelimit() {
      this.state = TOMLReader.Comma.State.NON_DELIMITED;
    }

    public boolean hasState(TOMLReader.Comma.State state) {
      return this.state == state;
    }

    public boolean exists() {
      return this.index > 0;
    }

    public static class State extends _Enum {
      public static final TOMLReader.Comma.State INITIAL = new TOMLReader.Comma.State();
      public static final TOMLReader.Comma.State DELIMITED_KEY = new TOMLReader.Comma.State();
      public static final TOMLReader.Comma.State DELIMITED_VALUE = new TOMLReader.Comma.State();
      public static final TOMLReader.Comma.State NON_DELIMITED = new TOMLReader.Comma.State();

      protected State() {
      }
    }
  }

  /**
   * Grammar positions of the reader. The constants are compared by identity through ==, in and
   * notIn.
   */
  protected static class State extends _Enum implements _IStringReader._IState {
    public static final TOMLReader.State INITIAL = new TOMLReader.State();
    public static final TOMLReader.State SIMPLE_OBJECT = new TOMLReader.State();
    public static final TOMLReader.State INLINE_ARRAY = new TOMLReader.State();
    public static final TOMLReader.State INLINE_OBJECT_KEY = new TOMLReader.State();
    public static final TOMLReader.State INLINE_OBJECT_VALUE = new TOMLReader.State();
    public static final TOMLReader.State TABLE_HEADER = new TOMLReader.State();
    public static final TOMLReader.State ARRAY_HEADER = new TOMLReader.State();
    public static final TOMLReader.State TABLE_BODY_KEY = new TOMLReader.State();
    public static final TOMLReader.State TABLE_BODY_VALUE = new TOMLReader.State();

    protected State() {
    }
  }
}
