/*
 * Tokenizes and parses HCL text into HCL object trees as a state machine run by the inherited
 * reader loop. Each significant character or two-character marker is looked up in tokenTable and
 * sent to an action, and any other run of characters goes to parseDefault. Every action checks the
 * current State, advances it and returns signal bits that tell the caller whether a key, an object
 * or the end of a container was produced. Whether a bare word or quoted string is a key is decided
 * by a look-ahead that re-enters parse in deferred mode, where actions only report what their
 * token would mean. Keys and block labels wait in a shared queue until popped, and level counts
 * open brackets so an exit is only allowed at depth zero.
 */
package nut.java.portable.lib.common.outer.serialize.hcl;

import java.util.TreeMap;

import nut.java.portable.lib.common.core._Enum;
import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.handler._HandlerString;
import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectReader;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.hcl._IHCLObject;
import nut.java.portable.lib.common.serialize.hcl._IHCLRoot;
import nut.java.portable.lib.common.text.TokenInstructions;
import nut.java.portable.lib.common.text._IStringReader;
import nut.java.portable.lib.common.text._ITokenInstruction;
import nut.java.portable.lib.common.util.collection.core._IList;
import nut.java.portable.lib.common.util.collection.core._IQueue;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.reflect.common.API;
import nut.java.portable.reflect.common.AccessPoint;

@API
public class HCLReader extends CommonSObjectReader<_IHCLObject, _IHCLObject, _IHCLRoot, _IHCLObject._IReader.Parameters> implements _IHCLObject._IReader {

    /**
     * Depth of open braces and square brackets; raised when one opens and lowered when its closing
     * bracket is finally consumed.
     */
    private int level = 0;

    /**
     * Position in the grammar, checked at the start of most actions to reject tokens that may not
     * appear there, then set once the token is handled.
     */
    private State state = State.INITIAL;

    /**
     * FIFO of pending names: the key of the next entry plus any block labels after it, so
     * `resource "a" "b" {` leaves three entries that popKey returns in that order.
     */
    private final _IQueue<String> keys = _HandlerCollection.factory().newArrayListDequeue();

    /**
     * Maps each single character or two-character marker to its action; input matching none of
     * them goes to defaultAction.
     */
    private final TreeMap<_ITokenInstruction, _IStringReader._IAction<_IHCLObject, Parameters>> tokenTable = new TreeMap<>();

    /**
     * INITIAL holds before any token, and FINAL holds after a top-level value or the outermost
     * closing bracket, where further strings or bare words are rejected.
     */
    protected static class State extends _Enum implements _IStringReader._IState {
        public static final State INITIAL = new State();
        public static final State BEFORE_IDENTIFIER = new State();
        public static final State AFTER_IDENTIFIER = new State();
        public static final State AFTER_COLON = new State();
        public static final State AFTER_VALUE = new State();
        public static final State ARRAY_VALUE = new State();
        public static final State ARRAY_COMMA = new State();
        public static final State FINAL = new State();
    }

    public HCLReader(_IHCLRoot root, _IStringIterator iterator) {
        super(root, iterator);
        tokenTable.put(TokenInstructions.ofCharacter('"'), this::parseString);
        tokenTable.put(TokenInstructions.ofCharacter('#'), this::parseLineComment);
        tokenTable.put(TokenInstructions.ofCharacter('<'), this::parseHeredoc);
        tokenTable.put(TokenInstructions.ofCharacter('='), this::parseColon);
        tokenTable.put(TokenInstructions.ofCharacter(':'), this::parseColon);
        tokenTable.put(TokenInstructions.ofCharacter(','), this::parseComma);
        tokenTable.put(TokenInstructions.ofCharacter('['), this::parseOpeningSquareBracket);
        tokenTable.put(TokenInstructions.ofCharacter(']'), this::parseClosingSquareBracket);
        tokenTable.put(TokenInstructions.ofCharacter('{'), this::parseOpeningCurlyBracket);
        tokenTable.put(TokenInstructions.ofCharacter('}'), this::parseClosingCurlyBracket);
        tokenTable.put(TokenInstructions.ofString("/*"), this::parseBlockComment);
        tokenTable.put(TokenInstructions.ofString("//"), this::parseLineComment);
    }

    @Override
    public _IHCLObject box(_IHCLObject target) {
        return target;
    }

    @Override
    public String popKey() {
        return keys.poll();
    }

    @Override
    public boolean hasRemainingKey() {
        return keys.nonEmpty();
    }

    @Override
    public int addKey(String key) {
        keys.add(key);
        // Any key, including a label after another key, puts the parser after an identifier, where
        // a separator, a '{' or another label may follow.
        state = State.AFTER_IDENTIFIER;
        return _IHCLObject.Signal.KEY_CREATED;
    }

    @Override
    public boolean hasExitState() {
        return level == 0;
    }

    @Override
    public boolean higherMatch() {
        return true;
    }

    @Override
    public void throwIfIncompleteState() {
        // Input that ends after a key, or after its '=' or ':', has no value, so both states are
        // reported as an unexpected end.
        if (state == State.AFTER_IDENTIFIER) throw newException(newExceptionParameters().setUnexpectedEndOption());
        if (state == State.AFTER_COLON) throw newException(newExceptionParameters().setUnexpectedEndOption());
    }

    @Override
    public String ignoredTokens() {
        // Newlines are ignored, so line breaks separate nothing; entries need no comma because
        // strings and bare words are also accepted in AFTER_VALUE.
        return "\t\n\f\r ";
    }

    @Override
    public _IStringReader._IAction<_IHCLObject, Parameters> defaultAction() {
        return this::parseDefault;
    }

    @Override
    public TreeMap<_ITokenInstruction, _IStringReader._IAction<_IHCLObject, Parameters>> tokenTable() {
        return tokenTable;
    }

    protected int parseString(_IHCLObject target, int delta, Parameters parameters) {

        // In look-ahead a quoted string counts as evidence of a key, since a string after a word
        // in key position can only be a label.
        if (parameters.deferParsing()) return _IHCLObject.Signal.KEY_CREATED;
        if (state.in(State.ARRAY_COMMA, State.FINAL)) throw newException(newExceptionParameters());

        // mark sets the position that newExceptionAtMark reports from computeString; next then
        // skips the opening quote.
        mark();
        next();
        while (hasNext()) {
            // An escape sequence is consumed by the transformer, which is handed the buffer, so
            // the loop continues without appending.
            if (_IHCLObject.Signal.ESCAPE_TRANSFORMER.tryUnescape(manager(), this).isPresent()) {
                continue;
            }
            if (_IHCLObject.Signal.STRING_BOUNDARY_CHECKER.tryParse(this).isPresent()) {
                // Consumes the closing quote before the string is classified as key, label or
                // value.
                next();
                return computeString(target, manager().toString(), parameters);
            }
            manager().append(next());
        }
        // Input ended before a closing quote.
        throw newException(newExceptionParameters().setUnexpectedEndOption());
    }

    protected int parseColon(@AccessPoint _IHCLObject target, int delta, @AccessPoint Parameters parameters) {

        // In look-ahead '=' or ':' proves the preceding word is a key.
        if (parameters.deferParsing()) return _IHCLObject.Signal.KEY_CREATED;
        // Only a single key may be assigned: in `a "b" = 1` the queue holds a and b, so '=' fails
        // with hcl.invalid.label naming b.
        if (state != State.AFTER_IDENTIFIER) throw newException(newExceptionParameters());
        if (keys.size() > 1)
            throw newException(newExceptionParameters().setOption("hcl.invalid.label").setFragment(keys.last()));

        state = State.AFTER_COLON;
        next();
        return 0;
    }

    protected int parseComma(_IHCLObject target, int delta, @AccessPoint Parameters parameters) {

        // In look-ahead a comma means the word before it was a value, not a key.
        if (parameters.deferParsing()) return _IHCLObject.Signal.EXIT_OBJECT;
        if (state.notIn(State.ARRAY_COMMA, State.AFTER_VALUE)) throw newException(newExceptionParameters());

        // After a comma an array expects another element and an object expects its next key.
        state = _ISObject.isArrayFrom(target) ? State.ARRAY_VALUE : State.BEFORE_IDENTIFIER;
        next();
        return 0;
    }

    protected int parseOpeningCurlyBracket(@AccessPoint _IHCLObject target, int delta, Parameters parameters) {

        // A '{' after a word makes that word a block name, so look-ahead reports a key.
        if (parameters.deferParsing()) return _IHCLObject.Signal.KEY_CREATED;
        // A brace opens the top-level object, a block after its name and labels, an object value
        // after '=' or ':', or an object element inside an array.
        if (state.notIn(State.INITIAL, State.AFTER_IDENTIFIER, State.AFTER_COLON, State.ARRAY_VALUE))
            throw newException(newExceptionParameters());

        state = State.BEFORE_IDENTIFIER;

        newSObject(parameters);

        level++;
        next();
        // OBJECT_CREATED tells the caller that a new node was built for it to read.
        return _IHCLObject.Signal.OBJECT_CREATED;
    }

    protected int parseClosingCurlyBracket(_IHCLObject target, int delta, @AccessPoint Parameters parameters) {
        // Look-ahead that reaches '}' found no key before the object ended.
        if (parameters.deferParsing()) return _IHCLObject.Signal.EXIT_OBJECT;

        // Closing takes two visits: the first, below, accepts '}' only right after '{' or a
        // complete entry, sets IN_PROGRESS and returns EXIT_OBJECT without consuming it so the
        // caller can leave the object; the next visit takes this branch and consumes it.
        if (getPhase() == _IStringReader.Phase.IN_PROGRESS) {
            // A '}' with no open bracket is unmatched.
            if (level == 0) throw newException(newExceptionParameters());

            level--;
            // Closing the outermost container ends the document; otherwise computeValueState picks
            // the next state from target.
            state = parameters.parent() == null ? State.FINAL : computeValueState(target);
            next();
            return 0;
        }
        if (state.in(State.BEFORE_IDENTIFIER, State.AFTER_VALUE)) {
            setPhase(_IStringReader.Phase.IN_PROGRESS);
            return _IHCLObject.Signal.EXIT_OBJECT;
        }
        throw newException(newExceptionParameters());
    }

    protected int parseOpeningSquareBracket(@AccessPoint _IHCLObject target, int delta, Parameters parameters) {

        // In look-ahead '[' means the word before it was not a key.
        if (parameters.deferParsing()) return _IHCLObject.Signal.EXIT_OBJECT;
        // Arrays may appear at top level, as a value or nested in an array, but never as a block
        // after a bare name.
        if (state.notIn(State.INITIAL, State.AFTER_COLON, State.ARRAY_VALUE))
            throw newException(newExceptionParameters());

        state = State.ARRAY_VALUE;

        newSArray(parameters);

        level++;
        next();
        return _IHCLObject.Signal.OBJECT_CREATED;
    }

    protected int parseClosingSquareBracket(_IHCLObject target, int delta, @AccessPoint Parameters parameters) {

        if (parameters.deferParsing()) return _IHCLObject.Signal.EXIT_OBJECT;
        // Second visit of the two-visit closing used for '}': the bracket is consumed here and the
        // state restored.
        if (getPhase() == _IStringReader.Phase.IN_PROGRESS) {
            level--;
            state = parameters.parent() == null ? State.FINAL : computeValueState(target);
            next();
            return 0;
        }
        // The first visit accepts ']' right after '[' or a comma (ARRAY_VALUE) or after an element
        // (ARRAY_COMMA).
        if (state.in(State.ARRAY_COMMA, State.ARRAY_VALUE)) {
            setPhase(_IStringReader.Phase.IN_PROGRESS);
            return _IHCLObject.Signal.EXIT_OBJECT;
        }
        throw newException(newExceptionParameters());
    }

    protected int parseLineComment(@AccessPoint _IHCLObject target, int delta, @AccessPoint Parameters parameters) {
        // Skips the matched '#' or '//' by delta and stops before the newline, leaving it to the
        // whitespace skipping; this also runs in look-ahead and returns 0, so isKeyAhead scans
        // past comments.
        seekBy(delta);
        while (hasNext() && !hasNextNewline()) {
            next();
        }
        return 0;
    }

    protected int parseBlockComment(_IHCLObject target, int delta, Parameters parameters) {

        mark();
        seekBy(delta);
        while (hasNext()) {
            if (hasNextNewline()) {
                nextNewline();
                continue;
            }
            // On the closing marker, the two next calls consume both of its characters.
            if (_IHCLObject.Signal.BLOCK_COMMENT_BOUNDARY_CHECKER.tryParse(this).isPresent()) {
                next();
                next();
                return 0;
            }
            next();
        }
        // Input ended inside a block comment.
        throw newException(newExceptionParameters().setUnexpectedEndOption());
    }

    protected int parseHeredoc(_IHCLObject target, int delta, Parameters parameters) {

        // A heredoc can only be a value, so in look-ahead it means the word before was not a key.
        if (parameters.deferParsing()) return _IHCLObject.Signal.EXIT_OBJECT;
        if (state.notIn(State.AFTER_COLON, State.ARRAY_VALUE)) throw newException(newExceptionParameters());

        mark();
        next();
        //read "<<" and an optional "-"
        if (!hasNext()) throw newException(newExceptionParameters().setUnexpectedEndOption());
        if (peekNext() != '<') throw newException(newExceptionParameters());

        next();
        // A '-' marks an indented heredoc; the flag goes to the joiner that builds the text.
        boolean indented = hasNext() && peekNext() == '-';
        if (indented) next();

        // The rest of the header line must be an identifier, e.g. EOT in `x = <<-EOT`.
        String terminator = readHeredocTerminator();

        newSString(parseHeredocString(terminator, indented), parameters);
        state = computeValueState(target);
        return _IHCLObject.Signal.OBJECT_CREATED;
    }

    protected int parseDefault(_IHCLObject target, int delta, Parameters parameters) {

        if (parameters.deferParsing()) return _IHCLObject.Signal.KEY_CREATED;      //try to find key
        if (state.in(State.ARRAY_COMMA, State.FINAL)) throw newException(newExceptionParameters());

        mark();
        // Reads the bare token up to the next boundary into the buffer.
        while (hasNext() && !_IHCLObject.Signal.BOUNDARY_CHECKER.tryParse(this).isPresent()) {
            manager().append(next());
        }

        String token = manager().toString();
        // In key position the token must be a valid identifier and be followed by evidence of a
        // key, otherwise hcl.missing.assignment is raised at the token start.
        if (isKey(target, parameters)) {
            if (!_IHCLObject.isIdentifierString(token)) {
                throw newExceptionAtMark(newExceptionParameters().setOption("hcl.invalid.identifier").setFragment(token));
            }
            if (isKeyAhead(parameters)) return computeKey(target, token, parameters);
            throw newExceptionAtMark(newExceptionParameters().setOption("hcl.missing.assignment").setFragment(token));
        }

        return computeValue(target, token, parameters);
    }

    protected int computeKey(_IHCLObject target, String token, Parameters parameters) {
        // A key with no target means top-level text such as `a = 1` without braces, so an object
        // is created implicitly and both signals are returned OR-ed together.
        if (target == null) {
            newSObject(parameters);

            return _IHCLObject.Signal.OBJECT_CREATED | addKey(token);
        }
        return addKey(token);
    }

    protected int computeString(_IHCLObject target, String token, Parameters parameters) {
        // A string right after a key is a block label and joins the key queue.
        if (state == State.AFTER_IDENTIFIER) return computeKey(target, token, parameters);
        if (isKey(target, parameters)) {
            if (isKeyAhead(parameters)) return computeKey(target, token, parameters);
            throw newExceptionAtMark(newExceptionParameters().setOption("hcl.missing.assignment").setFragment(token));
        }

        newSString(token, parameters);
        state = computeValueState(target);
        return _IHCLObject.Signal.OBJECT_CREATED;
    }

    protected int computeValue(_IHCLObject target, String token, Parameters parameters) {
        // Integer is tried before decimal, so a token both tests accept becomes an integer; a word
        // matching none of the tests is kept as a string.
        if (isInteger(token)) {
            newSInteger(token, parameters);
        } else if (isDecimal(token)) {
            newSDecimal(token, parameters);
        } else if (isBoolean(token)) {
            newSBoolean(token, parameters);
        } else if (_IHCLObject.isNullString(token)) {
            newSEmpty(token, parameters);
        } else {
            newSString(token, parameters);
        }
        state = computeValueState(target);
        return _IHCLObject.Signal.OBJECT_CREATED;
    }

    protected boolean isKey(_IHCLObject target, Parameters parameters) {
        // After '=' or ':' and inside arrays every token is a value.
        if (state.in(State.AFTER_COLON, State.ARRAY_VALUE)) return false;
        // At top level with no target the token may be a lone value or the first key of an
        // implicit object, so look-ahead decides.
        if (target == null) return isKeyAhead(parameters);
        return target.isObject();
    }

    protected boolean isKeyAhead(Parameters parameters) {
        // With deferred parameters the first token that reports a key or an exit decides the
        // answer, while comments return 0 and are passed over.
        parameters = parameters.withDeferParsing(true);
        while (hasNext()) {
            int signal = parse(null, parameters);
            if (containsSignal(signal, _IHCLObject.Signal.KEY_CREATED)) return true;
            if (containsSignal(signal, _IHCLObject.Signal.EXIT_OBJECT)) return false;
        }
        // Input that ends without such a token does not make a key.
        return false;
    }

    protected State computeValueState(_IHCLObject target) {
        // A null target means a top-level scalar, after which nothing more may follow.
        if (target == null) return State.FINAL;
        if (target.isArray()) return State.ARRAY_COMMA;
        return State.AFTER_VALUE;
    }

    protected String readHeredocTerminator() {
        // The buffer is cleared before and after, so it holds only the terminator and is left
        // empty for the body reader.
        manager().clear();
        while (hasNext() && !hasNextNewline()) {
            manager().append(next());
        }
        String terminator = manager().toString();
        manager().clear();
        if (!_IHCLObject.isIdentifierString(terminator)) {
            throw newExceptionAtMark(newExceptionParameters().setOption("hcl.invalid.heredoc").setFragment(terminator));
        }
        return terminator;
    }

    protected String parseHeredocString(String terminator, boolean indented) {
        _IList<String> lines = _HandlerCollection.factory().newArrayList();
        // The header must be followed by a line break, which nextNewline consumes so the first
        // body line starts clean.
        if (!hasNext()) throw newException(newExceptionParameters().setUnexpectedEndOption());
        nextNewline();
        while (hasNext()) {
            String line = parseHeredocLine();
            // Stripping lets the terminator line be indented: with terminator EOT, lines "  a"
            // then "  EOT" give the single body line "  a" and stop.
            if (_HandlerObject.equals(_HandlerString.strip(line), terminator)) {
                return lines.stream().collect(HCLCollectors.joiningHeredocString(indented));
            }
            lines.add(line);
        }
        // Input ended before any line matched the terminator.
        throw newException(newExceptionParameters().setOption("hcl.unterminated.heredoc").setFragment(terminator));
    }

    protected String parseHeredocLine() {
        // Reads up to and including the next line break and returns the line without it; the last
        // line may instead end at end of input.
        manager().clear();
        while (hasNext()) {
            if (hasNextNewline()) {
                nextNewline();
                break;
            }
            manager().append(next());
        }
        String line = manager().toString();
        manager().clear();
        return line;
    }
}
